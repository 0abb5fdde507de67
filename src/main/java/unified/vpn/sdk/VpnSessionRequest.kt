package unified.vpn.sdk

/**
 * A session the VPN process asks for; [startConfig] is what [SwitcherParametersReader] reads.
 */
data class VpnSessionRequest(
    val virtualLocation: String,
    val reason: String,
    val startConfig: SwitcherStartConfig,
)
