/*
 * Builds a transport; SwitchableSourceFactory inflates implementations by class name, so each
 * needs a constructor with no arguments.
 */
package unified.vpn.sdk

import android.content.Context

interface TransportFactory {
    fun create(
        appContext: Context,
        vpnRouter: VpnRouter,
        probeRouter: VpnRouter,
        networkTypeSource: NetworkTypeSource,
        vpnTunFactory: VpnTunFactory,
        transportErrorCollector: TransportErrorCollector
    ): VpnTransport
}
