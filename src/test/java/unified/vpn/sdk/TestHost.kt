/*
 * The helpers chain into one round trip: request() builds a VpnCredentialsRequest, credentials()
 * serialises it into a Bundle, call() sends it through the content resolver, and response() or
 * failure() reads the reply. start() must run first in each test, since it writes the configs that
 * transport() builds, initialises the SDK and registers the provider that call() reaches.
 */
package unified.vpn.sdk

import android.app.Application
import android.net.Uri
import android.os.Bundle

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import unified.vpn.sdk.stubs.EchoCredentialsSource
import unified.vpn.sdk.stubs.RecordingTransportFactory

/**
 * Does the host's part under Robolectric: the app's manifest meta-data, the start and the provider
 * registered for its authority; the VPN process's calls through ContentResolver, and the objects
 * that the VPN service hands to the transport factory.
 */
object TestHost {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val uri: Uri get() = Uri.parse("content://${app.packageName}.credentials")
    val gson = GsonFactory.getGson()

    /**
     * Builds one meta-data value as JSON text, and the last piece closes the object, adding an
     * exception_handlers entry when a handler is given. For example, transport("hydra", 1) names
     * hydra with priority 1, RecordingTransportFactory and EchoCredentialsSource.
     */
    fun transport(name: String, priority: Int = 0, factory: String = RecordingTransportFactory::class.java.name, handler: String? = null) =
        """{"name": ["$name"], "priority": $priority, "transport": {"type": "$factory"},
        "credentials": {"type": "${EchoCredentialsSource::class.java.name}"}""" +
            (handler?.let { """, "exception_handlers": [{"type": "$it"}]}""" } ?: "}")

    fun start(vararg metaData: Pair<String, String>) {
        // Replaces the whole meta-data Bundle, so keys from an earlier start are dropped; each
        // pair is stored as a string.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { metaData.forEach { (key, value) -> putString(key, value) } }
        SwitchableSdk.init(app, object : NetworkTypeSource {})
        // Registers the provider under the authority of uri, which is the one call() addresses.
        Robolectric.setupContentProvider(CredentialsContentProvider::class.java, uri.authority)
    }

    fun call(method: String, extras: Bundle = Bundle()): Bundle {
        val handler = LargeBundleHandler(app)
        // Extras go through LargeBundleHandler in both directions; a null reply from the provider
        // or from the handler throws NullPointerException.
        return handler.receiveLargeBundle(app.contentResolver.call(uri, method, null, handler.sendLargeBundle(extras))!!)!!
    }

    fun request(transport: String = "hydra", location: String = "us", carrier: String = "c1", extras: Map<String, String> = emptyMap()) =
        VpnCredentialsRequest(
            VpnSessionRequest(
                location,
                "user",
                SwitcherStartConfig(
                    SwitcherStartConfig.SessionConfig(transport, location, "start"),
                    ClientInfo(carrier, listOf("https://api.example")),
                    isFastStart = false,
                    isUpdateRules = false,
                    multiConfigHolder = emptyMap(),
                    credentialsExtras = extras,
                )
            ),
            "attempt-1"
        )

    fun credentials(request: VpnCredentialsRequest) = Bundle().apply {
        putString(VpnCredentialsSerializer.KEY_CREDENTIALS, gson.toJson(request))
    }

    fun response(bundle: Bundle): CredentialsResponse =
        gson.fromJson(bundle.getString(VpnCredentialsSerializer.KEY_RESPONSE), CredentialsResponse::class.java)

    fun failure(bundle: Bundle) = bundle.getSerializable(VpnCredentialsSerializer.KEY_EXCEPTION) as Throwable

    /**
     * Hands the factory an empty object for each collaborator and casts the result, so any other
     * transport type throws ClassCastException.
     */
    fun createTransport() = SwitchableTransportFactory().create(
        app,
        object : VpnRouter {},
        object : VpnRouter {},
        object : NetworkTypeSource {},
        object : VpnTunFactory {},
        object : TransportErrorCollector {},
    ) as SwitchableTransport
}
