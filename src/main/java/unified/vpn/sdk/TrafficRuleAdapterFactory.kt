/*
 * Reads a TrafficRule as Bypass or Vpn by its action field.
 */
package unified.vpn.sdk

object TrafficRuleAdapterFactory : KindAdapterFactory(
    TrafficRule::class.java,
    "action",
    mapOf("bypass" to TrafficRule.Bypass::class.java, "vpn" to TrafficRule.Vpn::class.java),
)
