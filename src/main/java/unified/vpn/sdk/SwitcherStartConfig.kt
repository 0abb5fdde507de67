/*
 * The start settings carried inside a session request, which SwitcherParametersReader also reads
 * back from a response's client data.
 */
package unified.vpn.sdk

data class SwitcherStartConfig(
    val sessionConfig: SessionConfig,
    val clientInfo: ClientInfo,
    val isFastStart: Boolean,
    val isUpdateRules: Boolean,
    val multiConfigHolder: Map<String, String>,
    val credentialsExtras: Map<String, String>,
) {
    data class SessionConfig(
        val transport: String,
        val location: String,
        val reason: String,
    )
}
