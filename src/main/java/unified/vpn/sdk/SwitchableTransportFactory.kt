/*
 * Builds a SwitchableTransport. Its source factory, parameter reader and creds picker come from
 * DepsLocator. The routers, tun factory and error collector are passed straight through, and
 * appContext and networkTypeSource are unused.
 */
package unified.vpn.sdk

import android.content.Context

class SwitchableTransportFactory : TransportFactory {
    override fun create(
        appContext: Context,
        vpnRouter: VpnRouter,
        probeRouter: VpnRouter,
        networkTypeSource: NetworkTypeSource,
        vpnTunFactory: VpnTunFactory,
        transportErrorCollector: TransportErrorCollector
    ): VpnTransport {
        return SwitchableTransport(
            DepsLocator.instance().provide(SwitchableSourceFactory::class.java),
            DepsLocator.instance().provide(SwitcherParametersReader::class.java),
            DepsLocator.instance().provide(CredsSourcePicker::class.java),
            vpnRouter,
            probeRouter,
            vpnTunFactory,
            transportErrorCollector,
        )
    }
}
