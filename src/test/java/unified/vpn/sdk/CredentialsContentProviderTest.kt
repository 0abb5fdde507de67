/*
 * Drives the credentials provider through TestHost.call under Robolectric, after setUp starts the
 * library with one hydra transport and one location patcher from manifest meta-data. Each test
 * checks one provider method through its reply bundle.
 */
package unified.vpn.sdk

import android.content.Context
import android.os.Bundle

import kotlin.concurrent.thread

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBinder

import unified.vpn.sdk.TestHost.app
import unified.vpn.sdk.TestHost.call
import unified.vpn.sdk.TestHost.credentials
import unified.vpn.sdk.TestHost.failure
import unified.vpn.sdk.TestHost.gson
import unified.vpn.sdk.TestHost.request
import unified.vpn.sdk.TestHost.response
import unified.vpn.sdk.stubs.EchoCredentialsSource
import unified.vpn.sdk.stubs.EmptyLocationPatcher

@RunWith(RobolectricTestRunner::class)
class CredentialsContentProviderTest {
    /**
     * The config the tests expect for the default request; it names the transport, the location
     * and the carrier.
     */
    private val hydraConfig = "transport=hydra location=us carrier=c1"

    @Before
    fun setUp() {
        TestHost.start(
            "${CredsSourcePicker.META_TRANSPORT_CONFIG}.hydra" to TestHost.transport("hydra"),
            "${UnifiedSdkConfigSource.META_MIDDLE_PATCHER}.location" to """{"type": "${EmptyLocationPatcher::class.java.name}"}""",
        )
    }

    @Test
    fun loadCredentialsGivesTheSourceResponseOrTheRefusal() {
        val request = request(extras = mapOf("token" to "t1"))
        val response = response(call("load_credentials", credentials(request)))
        assertEquals(hydraConfig, response.config)
        // Client data holds the request's extras plus the serialized start config under
        // SwitcherParametersReader.KEY_TRANSPORT_FACTORIES.
        assertEquals(setOf("token", "key:transport:factories"), response.clientData.keys)
        assertEquals(request.sessionRequest.startConfig, SwitcherParametersReader(gson).startConfigFromResponse(response))
        assertEquals("user", response.reason)
        // One source per carrier: another carrier's credentials come from a source of its own.
        assertEquals("transport=hydra location=us carrier=c2", response(call("load_credentials", credentials(request(carrier = "c2")))).config)

        // An empty location yields a failure bundle instead of a response, and failure reads its
        // message.
        assertEquals("No virtual location", failure(call("load_credentials", credentials(request(location = "")))).message)
    }

    @Test
    fun cancelCredentialsEndsARunningLoad() {
        var result: Bundle? = null
        // The 30000 ms latency for EchoCredentialsSource keeps the load running long enough for a
        // cancel to reach it.
        val slow = credentials(request(extras = mapOf(EchoCredentialsSource.KEY_LATENCY_MS to "30000")))
        val load = thread { result = call("load_credentials", slow) }
        // Cancels repeat every 50 ms until the load thread ends, so a cancel sent before the load
        // began does not leave the test waiting.
        while (load.isAlive) {
            call("cancel_credentials")
            load.join(50)
        }
        assertEquals(VpnException.CONNECT_CANCELED, failure(result!!).message)
    }

    @Test
    fun getCredentialsGivesWhatWasPreloaded() {
        val request = credentials(request())
        assertEquals("Nothing preloaded for this session", failure(call("get_credentials", request)).message)
        // Requests that can't be read fail alone and leave the later ones working.
        failure(call("get_credentials"))
        // A preload without a bundle shows no failure to the test, which then goes on to preload
        // and get normally.
        call("preload_credentials")

        call("preload_credentials", request)
        var got = call("get_credentials", request)
        // Preloading finishes in the background, so get is retried every 20 ms, up to 100 times,
        // until its reply holds no exception.
        for (attempt in 1..100) {
            if (!got.containsKey(VpnCredentialsSerializer.KEY_EXCEPTION)) break
            Thread.sleep(20)
            got = call("get_credentials", request)
        }
        assertEquals(hydraConfig, response(got).config)
    }

    @Test
    fun startParamsAreStoredAndLoadedWithTheOlderFormatAsFallback() {
        val serializer = VpnCredentialsSerializer(gson)
        val session = request().sessionRequest
        assertTrue(call("load_start_params").isEmpty)

        val older = serializer.sessionToBundle(session.copy(reason = "older"))
        // The older format is a session bundle written as JSON by Gson's Bundle adapter and stored
        // directly under the older key.
        app.getSharedPreferences(SwitchableSdk.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString("key:last_start_params:2", gson.toJson(older)).commit()
        assertEquals("older", serializer.sessionFromBundle(call("load_start_params"))!!.reason)

        call("store_start_params", serializer.sessionToBundle(session))
        assertEquals(session, serializer.sessionFromBundle(call("load_start_params")))
    }

    @Test
    fun reportingParamsNameTheSessionAndOptForAnEmptyLocation() {
        val params = call("reporting_params", credentials(request()))
        assertEquals(
            setOf("reason", "vl_code", "hydra_base_url", "server_protocol", "partner_carrier", "project", "parent_caid"),
            params.keySet()
        )
        assertEquals("us", params.getString("vl_code"))
        // An empty virtual location is reported as OPT, where load fails for it.
        assertEquals("OPT", call("reporting_params", credentials(request(location = ""))).getString("vl_code"))
    }

    @Test
    fun otherCallersAreRefusedAndUnknownMethodsAnswerEmpty() {
        assertTrue(call("no_such_method").isEmpty)
        // Setting the calling uid to one other than the app's makes the provider refuse the call
        // with SecurityException.
        ShadowBinder.setCallingUid(app.applicationInfo.uid + 1)
        assertThrows(SecurityException::class.java) { call("load_start_params") }
    }

    @Test
    fun largeBundlesCrossTheCallThroughFiles() {
        val handler = LargeBundleHandler(app)
        // LIMIT_BYTES characters take two bytes each in the parcel, which pushes the bundle past
        // the limit.
        val big = "x".repeat(LargeBundleHandler.LIMIT_BYTES)
        val sent = handler.sendLargeBundle(credentials(request(extras = mapOf("big" to big))))
        assertFalse(sent.containsKey(VpnCredentialsSerializer.KEY_CREDENTIALS))

        // Calling the resolver directly, not through TestHost.call, shows the provider itself
        // restoring the file and sending a file-backed reply.
        val reply = app.contentResolver.call(TestHost.uri, "load_credentials", null, sent)!!
        assertFalse(reply.containsKey(VpnCredentialsSerializer.KEY_RESPONSE))
        assertEquals(big, response(handler.receiveLargeBundle(reply)!!).clientData["big"])
        // The files for both the request and the reply are gone from the cache afterwards.
        assertEquals(0, app.cacheDir.list()!!.size)
    }
}
