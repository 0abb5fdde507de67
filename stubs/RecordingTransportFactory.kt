/*
 * Stand-in for the VPN engine, which can't run here: a transport that records what it is asked
 * to do and answers its queries from that record.
 */
package unified.vpn.sdk.stubs

import android.content.Context
import android.os.Bundle

import unified.vpn.sdk.ConnectionStatus
import unified.vpn.sdk.CredentialsResponse
import unified.vpn.sdk.NetworkProbe
import unified.vpn.sdk.NetworkTypeSource
import unified.vpn.sdk.TransportErrorCollector
import unified.vpn.sdk.TransportFactory
import unified.vpn.sdk.VpnCredentialsRequest
import unified.vpn.sdk.VpnRouter
import unified.vpn.sdk.VpnTransport
import unified.vpn.sdk.VpnTransportCallback
import unified.vpn.sdk.VpnTunFactory

class RecordingTransportFactory : TransportFactory {
    override fun create(
        appContext: Context,
        vpnRouter: VpnRouter,
        probeRouter: VpnRouter,
        networkTypeSource: NetworkTypeSource,
        vpnTunFactory: VpnTunFactory,
        transportErrorCollector: TransportErrorCollector
    ): VpnTransport = RecordingTransport(vpnTunFactory, transportErrorCollector)
}

class RecordingTransport(
    tunFactory: VpnTunFactory,
    errorCollector: TransportErrorCollector
) : VpnTransport(tunFactory, errorCollector) {
    /** What the transport was asked, in order. */
    val calls = mutableListOf<String>()
    var preparedWith: VpnCredentialsRequest? = null
    var startedWith: CredentialsResponse? = null

    override fun prepareStartVpn(request: VpnCredentialsRequest) {
        calls += "prepare"
        preparedWith = request
    }

    override fun onStartVpn(credentials: CredentialsResponse) {
        calls += "start"
        startedWith = credentials
    }

    override fun onStopVpn() {
        calls += "stop"
        startedWith = null
    }

    override fun onUpdateConfig(params: CredentialsResponse) {
        calls += "update"
        startedWith = params
    }

    override fun getConnectionStatus() =
        startedWith?.let { ConnectionStatus(listOf(it.config)) } ?: ConnectionStatus.empty()

    override fun getTransportName() = "recording"

    override fun version() = "1"

    override fun getScannedConnectionsCount(key: String) = calls.count { it == key }

    override fun resetScannedConnectionsCount() = calls.clear()

    override fun getSessionScannedConnectionsCount() = calls.size

    override fun getTransportSpecificProbes() = emptyList<NetworkProbe>()

    override fun performVoidOperation(opType: Int, bundle: Bundle) {
        calls += "operation:$opType"
    }

    override fun startPerformanceTest(host: String, uploadedFileId: String) {
        calls += "performance:$host"
    }

    override fun abortPerformanceTest() {
        calls += "abort"
    }

    override fun isSupportsPersistTun() = false

    override fun addTransportCallback(transportCallback: VpnTransportCallback) {
        calls += "callback"
        super.addTransportCallback(transportCallback)
    }
}
