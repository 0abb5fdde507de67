package unified.vpn.sdk

/**
 * Where the traffic to some domains goes; [action] names the kind.
 */
abstract class TrafficRule(val action: String) {
    abstract val domains: List<String>

    /**
     * The action strings must equal the keys in TrafficRuleAdapterFactory.
     */
    data class Bypass(override val domains: List<String>) : TrafficRule("bypass")

    data class Vpn(override val domains: List<String>) : TrafficRule("vpn")
}
