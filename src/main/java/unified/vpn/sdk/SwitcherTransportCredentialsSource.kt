/*
 * load takes the parts of a SwitcherStartConfig separately, plus the attempt id, while preload and
 * get take only the session request.
 */
package unified.vpn.sdk

/**
 * The credentials backend of one transport set and one client.
 */
interface SwitcherTransportCredentialsSource {
    /**
     * Success or failure comes back as a Result.
     */
    suspend fun load(
        clientInfo: ClientInfo,
        multiConfigHolder: Map<String, String>,
        credentialsExtras: Map<String, String>,
        caId: String,
        sessionRequest: VpnCredentialsRequest,
        sessionConfig: SwitcherStartConfig.SessionConfig,
        isFastStart: Boolean,
    ): Result<CredentialsResponse>

    suspend fun preload(sessionRequest: VpnSessionRequest)

    suspend fun get(sessionRequest: VpnSessionRequest): Result<CredentialsResponse>
}
