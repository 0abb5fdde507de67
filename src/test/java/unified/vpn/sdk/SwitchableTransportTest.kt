/*
 * Drives SwitchableTransport and CredsSourcePicker through transport configs that TestHost puts in
 * the manifest meta-data. RecordingTransport serves as the engine, so each delegate's calls can be
 * asserted. Credentials come from a real load_credentials call to the content provider, and
 * EchoCredentialsSource answers it from the request.
 */
package unified.vpn.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import unified.vpn.sdk.TestHost.call
import unified.vpn.sdk.TestHost.credentials
import unified.vpn.sdk.TestHost.request
import unified.vpn.sdk.TestHost.response
import unified.vpn.sdk.TestHost.transport
import unified.vpn.sdk.stubs.RecordingTransport
import unified.vpn.sdk.stubs.StubReconnectExceptionHandler

@RunWith(RobolectricTestRunner::class)
class SwitchableTransportTest {
    private val hydraKey = "${CredsSourcePicker.META_TRANSPORT_CONFIG}.hydra"
    private val wireguardKey = "${CredsSourcePicker.META_TRANSPORT_CONFIG}.wireguard"

    @Test
    fun theConfiguredTransportIsStartedAndSwitched() {
        // Hydra has priority 1 and wireguard 2; request() asks for hydra by default.
        TestHost.start(hydraKey to transport("hydra", 1), wireguardKey to transport("wireguard", 2))
        val request = request()
        val response = response(call("load_credentials", credentials(request)))
        val transport = TestHost.createTransport()
        // This callback is added before any delegate exists, yet it is the first "callback" in
        // each delegate's record, so held callbacks are handed to a new delegate.
        transport.addTransportCallback(object : VpnTransportCallback {
            override fun onDisconnected(error: VpnException) {}
        })

        transport.prepareStartVpn(request)
        // prepareStartVpn alone creates the delegate, and startVpn keeps the same one.
        val hydra = transport.currentTransport as RecordingTransport
        transport.startVpn(response)
        assertSame(hydra, transport.currentTransport)
        assertEquals(request, hydra.preparedWith)
        assertEquals(response, hydra.startedWith)
        transport.addTransportCallback(object : VpnTransportCallback {
            override fun onDisconnected(error: VpnException) {}
        })
        // Status and name come from the delegate, which reports its started config and
        // "recording".
        assertEquals(ConnectionStatus(listOf(response.config)), transport.connectionStatus)
        assertEquals("recording", transport.transportName)
        transport.stopVpn()
        assertEquals(listOf("callback", "prepare", "start", "callback", "stop"), hydra.calls)

        // Switching to wireguard makes a new delegate that gets both held callbacks before its
        // prepare.
        transport.prepareStartVpn(request(transport = "wireguard"))
        assertEquals(listOf("callback", "callback", "prepare"), (transport.currentTransport as RecordingTransport).calls)
        // Going back to hydra reuses the first instance rather than making a fresh one.
        transport.prepareStartVpn(request)
        assertSame(hydra, transport.currentTransport)
    }

    @Test
    fun aTransportThatCantBeCreatedIsReportedAndQueriesGiveDefaults() {
        // No such factory class exists, so the delegate can't be created.
        TestHost.start(hydraKey to transport("hydra", factory = "unified.vpn.sdk.NoSuchFactory"))
        val response = response(call("load_credentials", credentials(request())))
        val transport = TestHost.createTransport()
        val errors = mutableListOf<VpnException>()
        transport.addTransportCallback(object : VpnTransportCallback {
            override fun onDisconnected(error: VpnException) {
                errors += error
            }
        })

        // startVpn without prepare still tries to build the delegate, and the failure reaches
        // callbacks through onDisconnected instead of being thrown.
        transport.startVpn(response)
        assertTrue(errors.single() is InvalidTransportException)
        assertEquals(ConnectionStatus.empty(), transport.connectionStatus)
        assertEquals(SwitchableTransport::class.java.name, transport.transportName)
        assertEquals(VpnTransport.DEFAULT_CANCEL_THRESHOLD, transport.cancelThreshold)
        assertEquals(0, transport.performBundleOperation(1, response.clientData.toBundle()).size())
    }

    @Test
    fun pickerInflatesEachConfigsHandlersAndFallsBackToTheFirstPriority() {
        val handler = StubReconnectExceptionHandler::class.java.name
        // Wireguard is written first but has the larger priority number; only hydra names an
        // exception handler.
        TestHost.start(wireguardKey to transport("wireguard", 2), hydraKey to transport("hydra", 1, handler = handler))
        val picker = DepsLocator.instance().provide(CredsSourcePicker::class.java)

        val configs = picker.getExceptionHandlers()
        // Configs come back ordered by priority, not in the order they were written.
        assertEquals(listOf(listOf("hydra"), listOf("wireguard")), configs.map { it.names })
        assertTrue(configs[0].handlers.single() is StubReconnectExceptionHandler)
        assertTrue(configs[1].handlers.isEmpty())
        // No config is named openvpn, so the picker falls back to hydra, the one with the lowest
        // priority number.
        assertEquals(listOf("hydra"), picker.getCurrentConfig("openvpn")!!.name)
    }
}
