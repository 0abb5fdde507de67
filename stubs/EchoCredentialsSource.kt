/*
 * Stand-in for the credentials backend, which can't be reached here: each response is computed
 * from the request it is given.
 */
package unified.vpn.sdk.stubs

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.delay

import unified.vpn.sdk.ClientInfo
import unified.vpn.sdk.CredentialsResponse
import unified.vpn.sdk.SwitcherStartConfig
import unified.vpn.sdk.SwitcherTransportCredentialsSource
import unified.vpn.sdk.VpnCredentialsRequest
import unified.vpn.sdk.VpnException
import unified.vpn.sdk.VpnSessionRequest

class EchoCredentialsSource(private val clientInfo: ClientInfo) : SwitcherTransportCredentialsSource {
    private val preloaded = ConcurrentHashMap<VpnSessionRequest, CredentialsResponse>()

    /**
     * The backend's round trip takes the milliseconds named by [KEY_LATENCY_MS] in the extras.
     */
    override suspend fun load(
        clientInfo: ClientInfo,
        multiConfigHolder: Map<String, String>,
        credentialsExtras: Map<String, String>,
        caId: String,
        sessionRequest: VpnCredentialsRequest,
        sessionConfig: SwitcherStartConfig.SessionConfig,
        isFastStart: Boolean,
    ): Result<CredentialsResponse> {
        delay(credentialsExtras[KEY_LATENCY_MS]?.toLong() ?: 0)
        return Result.success(respond(sessionConfig, credentialsExtras))
    }

    override suspend fun preload(sessionRequest: VpnSessionRequest) {
        val startConfig = sessionRequest.startConfig
        preloaded[sessionRequest] = respond(startConfig.sessionConfig, startConfig.credentialsExtras)
    }

    override suspend fun get(sessionRequest: VpnSessionRequest): Result<CredentialsResponse> {
        return preloaded[sessionRequest]?.let { Result.success(it) }
            ?: Result.failure(VpnException("Nothing preloaded for this session"))
    }

    private fun respond(sessionConfig: SwitcherStartConfig.SessionConfig, extras: Map<String, String>) =
        CredentialsResponse(
            config = "transport=%s location=%s carrier=%s".format(
                sessionConfig.transport, sessionConfig.location, clientInfo.carrierId
            ),
            clientData = extras,
            trackingData = emptyMap(),
            reason = sessionConfig.reason,
        )

    companion object {
        const val KEY_LATENCY_MS = "latency_ms"
    }
}
