/*
 * Runs a VPN session through one of several concrete transports, picked by the transport name in
 * the session config. prepareStartVpn and onStartVpn read that config, call ensureTransport to set
 * currentTransport, and then forward to it. Most other overrides forward to currentTransport and
 * fall back to an empty or base value when none is selected, so a transport must be selected
 * before those calls do anything. Callbacks registered here are kept in the base list and copied
 * onto whichever transport is selected later.
 */
package unified.vpn.sdk

import android.os.Bundle

class SwitchableTransport(
    private val sourceFactory: SwitchableSourceFactory,
    private val switcherParametersReader: SwitcherParametersReader,
    private val credsSourcePicker: CredsSourcePicker,
    private val transportRoute: VpnRouter,
    private val probeRoute: VpnRouter,
    tunFactory: VpnTunFactory,
    transportErrorCollector: TransportErrorCollector
) : VpnTransport(tunFactory, transportErrorCollector) {

    /**
     * Stays null until a start selects a transport, or if the factory returns null; each start may
     * replace it.
     */
    @JvmField
    var currentTransport: VpnTransport? = null

    /**
     * Transports cached by session transport name; the shown code never removes entries, so a
     * transport is reused by later sessions with the same name.
     */
    private val transportMap = mutableMapOf<String, VpnTransport>()

    override fun prepareStartVpn(request: VpnCredentialsRequest) {
        // Any failure here, including a missing creds config, is logged and not rethrown;
        // currentTransport may then be null.
        try {
            val config = switcherParametersReader.readSessionRequest(request.sessionRequest)
            ensureTransport(config.sessionConfig.transport)
            currentTransport?.prepareStartVpn(request)
        } catch (expected: Throwable) {
            LOGGER.error(expected)
        }
    }

    override fun onStartVpn(credentials: CredentialsResponse) {
        // Unlike prepareStartVpn, failures here propagate to the caller. The config comes from the
        // credentials response, not from the original request.
        val config = switcherParametersReader.startConfigFromResponse(credentials)
        ensureTransport(config.sessionConfig.transport)
        if (currentTransport != null) {
            currentTransport!!.startVpn(credentials)
        } else {
            // Reached when the factory returned null, so the session ends with
            // InvalidTransportException instead of a start.
            notifyDisconnected(InvalidTransportException())
        }
    }

    // Reuses a cached transport for this name, otherwise creates one from the current config.
    private fun ensureTransport(transport: String) {
        // A cache hit skips the factory entirely.
        currentTransport = transportMap[transport]
        if (currentTransport == null) {
            // The cache key is the session's transport name, but the factory receives the
            // transport field of the picker's config. A null config makes checkNotNull throw
            // IllegalStateException.
            currentTransport = sourceFactory.createTransport(
                checkNotNull(credsSourcePicker.getCurrentConfig(transport)).transport,
                transportRoute,
                probeRoute,
                vpnTunFactory,
                transportErrorCollector
            )
            // Only non-null results are cached, so a null result is retried on the next call.
            if (currentTransport != null) {
                transportMap[transport] = currentTransport!!
            }
        }
        // The selected transport also gets the callbacks that were added while it was not selected.
        currentTransport?.let { selected ->
            transportCallbacks.filterNot(selected.transportCallbacks::contains).forEach(selected::addTransportCallback)
        }
    }

    override fun onStopVpn() {
        currentTransport?.stopVpn()
    }

    override fun getConnectionStatus(): ConnectionStatus {
        return currentTransport?.connectionStatus ?: ConnectionStatus.empty()
    }

    override fun getTransportName(): String {
        return currentTransport?.transportName ?: SwitchableTransport::class.java.name
    }

    override fun version(): String {
        return currentTransport?.version() ?: ""
    }

    override fun getScannedConnectionsCount(key: String): Int {
        return currentTransport?.getScannedConnectionsCount(key) ?: 0
    }

    override fun resetScannedConnectionsCount() {
        currentTransport?.resetScannedConnectionsCount()
    }

    override fun getSessionScannedConnectionsCount(): Int {
        return currentTransport?.sessionScannedConnectionsCount ?: 0
    }

    override fun addTransportCallback(transportCallback: VpnTransportCallback) {
        // Callbacks are kept on this object as well as forwarded; a transport selected later gets
        // them in ensureTransport.
        super.addTransportCallback(transportCallback)
        currentTransport?.addTransportCallback(transportCallback)
    }

    override fun removeTransportCallback(transportCallback: VpnTransportCallback) {
        super.removeTransportCallback(transportCallback)
        // Removal reaches every cached transport, because each one may have received this callback
        // while it was selected.
        transportMap.values.forEach { it.removeTransportCallback(transportCallback) }
    }

    override fun getTransportSpecificProbes(): List<NetworkProbe> {
        return currentTransport?.transportSpecificProbes ?: emptyList()
    }

    override fun onUpdateConfig(params: CredentialsResponse) {
        currentTransport?.updateConfig(params)
    }

    override fun performVoidOperation(opType: Int, bundle: Bundle) {
        currentTransport?.performVoidOperation(opType, bundle)
    }

    override fun performBundleOperation(opType: Int, bundle: Bundle): Bundle {
        // With no selected transport, the base class result is returned.
        return currentTransport?.performBundleOperation(opType, bundle) ?: super.performBundleOperation(
            opType,
            bundle
        )
    }

    override fun startPerformanceTest(host: String, uploadedFileId: String) {
        currentTransport?.startPerformanceTest(host, uploadedFileId)
    }

    override fun abortPerformanceTest() {
        currentTransport?.abortPerformanceTest()
    }

    override fun isSupportsPersistTun(): Boolean {
        return currentTransport?.isSupportsPersistTun ?: false
    }

    override fun getCancelThreshold(): Long {
        // With no selected transport, the base class threshold is used.
        return if (currentTransport != null) {
            currentTransport!!.cancelThreshold
        } else {
            super.cancelThreshold
        }
    }

    companion object {
        private val LOGGER = Logger.create("SwitchableTransport")
    }
}
