/*
 * A session request paired with the id of one connection attempt.
 */
package unified.vpn.sdk

data class VpnCredentialsRequest(
    val sessionRequest: VpnSessionRequest,
    val connectionAttemptId: String,
)
