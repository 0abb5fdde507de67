/*
 * Builds credentials sources, transports and config patchers from class names by reflection.
 * Sources need a public constructor that takes ClientInfo. Transports come from a TransportFactory
 * with no arguments, which receives the stored context and network type source plus the caller's
 * routers, tun factory and error collector.
 */
package unified.vpn.sdk

import android.content.Context

class SwitchableSourceFactory(
    private val appContext: Context,
    private val networkTypeSource: NetworkTypeSource
) {
    /**
     * A credentials source is made for one client: its class takes the [ClientInfo].
     */
    fun createSource(
        transports: ClassSpec<out SwitcherTransportCredentialsSource>,
        clientInfo: ClientInfo
    ): SwitcherTransportCredentialsSource {
        // A missing class or constructor, or a wrong type, throws to the caller here.
        return Class.forName(transports.type)
            .getConstructor(ClientInfo::class.java)
            .newInstance(clientInfo) as SwitcherTransportCredentialsSource
    }

    /**
     * Returns null when the factory can't be created or fails to create the transport.
     */
    fun createTransport(
        spec: ClassSpec<out TransportFactory>,
        route: VpnRouter,
        probeRoute: VpnRouter,
        tunFactory: VpnTunFactory,
        errorCollector: TransportErrorCollector
    ): VpnTransport? {
        // runCatching catches any Throwable, so both inflation and create failures are logged and
        // end as null.
        return runCatching {
            ClassInflator.getInstance().inflateClass(spec).create(
                appContext, route, probeRoute, networkTypeSource, tunFactory, errorCollector
            )
        }.onFailure { LOGGER.error(it) }.getOrNull()
    }

    fun createMiddlePatcher(spec: ClassSpec<out MiddleConfigPatcher>): MiddleConfigPatcher {
        // Unlike createTransport, a failure here propagates.
        return ClassInflator.getInstance().inflateClass(spec)
    }

    private companion object {
        private val LOGGER = Logger.create("SwitchableSourceFactory")
    }
}
