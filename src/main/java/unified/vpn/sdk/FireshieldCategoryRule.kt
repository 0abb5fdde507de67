package unified.vpn.sdk

/**
 * What is done with the traffic of a content category; [action] names the kind.
 */
abstract class FireshieldCategoryRule(val action: String) {
    abstract val category: String

    /**
     * The action strings must equal the keys in FireshieldCategoryRuleAdapterFactory.
     */
    data class Block(override val category: String) : FireshieldCategoryRule("block")

    data class Proxy(override val category: String) : FireshieldCategoryRule("proxy")
}
