/*
 * Reads a FireshieldCategoryRule as Block or Proxy from its action field.
 */
package unified.vpn.sdk

object FireshieldCategoryRuleAdapterFactory : KindAdapterFactory(
    FireshieldCategoryRule::class.java,
    "action",
    mapOf(
        "block" to FireshieldCategoryRule.Block::class.java,
        "proxy" to FireshieldCategoryRule.Proxy::class.java,
    ),
)
