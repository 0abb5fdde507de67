package unified.vpn.sdk

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import unified.vpn.sdk.stubs.RecordingTransport

/**
 * Starts the library as an app and its VPN process do, under Robolectric:
 * `mvn -q test -Dtest=SwitchableVpnExample`.
 */
@RunWith(RobolectricTestRunner::class)
class SwitchableVpnExample {
    /**
     * Starts from the app side and then acts as the VPN process, in the same order a real start
     * needs.
     */
    @Test
    fun run() {
        // The app: its manifest meta-data names the transport, the start runs, the provider is registered.
        TestHost.start("${CredsSourcePicker.META_TRANSPORT_CONFIG}.hydra" to TestHost.transport("hydra"))

        // The VPN process: credentials through the provider, then the transport started with them.
        val request = TestHost.request(transport = "hydra", location = "de", extras = mapOf("token" to "example"))
        // The request crosses the provider as a bundle, and the reply is read back out of one.
        val response = TestHost.response(TestHost.call("load_credentials", TestHost.credentials(request)))
        println("config: ${response.config}")
        println("client data: ${response.clientData}")

        val transport = TestHost.createTransport()
        // The request goes in before the start, because startVpn receives only the response.
        transport.prepareStartVpn(request)
        transport.startVpn(response)
        val engine = transport.currentTransport as RecordingTransport
        println("transport started with: ${engine.startedWith?.config}")
        transport.stopVpn()
        println("transport was asked: ${engine.calls}")
    }
}
