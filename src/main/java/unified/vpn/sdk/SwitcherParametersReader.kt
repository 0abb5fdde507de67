package unified.vpn.sdk

import android.os.Bundle

import com.google.gson.Gson

class SwitcherParametersReader(private val gson: Gson) {
    fun readSessionRequest(request: VpnSessionRequest): SwitcherStartConfig {
        return request.startConfig
    }

    /**
     * Reads the start config that [SwitchableCredentialsSource.load] wrote into the client data.
     */
    fun startConfigFromResponse(response: CredentialsResponse): SwitcherStartConfig {
        // Throws IllegalStateException when the client data lacks the key, as in a response that
        // load did not make.
        return gson.fromJson(
            checkNotNull(response.clientData[KEY_TRANSPORT_FACTORIES]),
            SwitcherStartConfig::class.java
        )
    }

    /**
     * The older stored format: the session bundle written as a string.
     */
    fun sessionFromBundleString(string: String): VpnSessionRequest? {
        // The string is a Bundle written as JSON. It is read through the Bundle adapter, then its
        // session entry is read.
        return VpnCredentialsSerializer(gson).sessionFromBundle(gson.fromJson(string, Bundle::class.java))
    }

    /**
     * The parent id of a session: the attempt id, marked for a fast start.
     */
    fun prepareSessionId(config: SwitcherStartConfig, caId: String, isFast: Boolean): String {
        // For example, "a1" gives "a1:fast" for a fast start, and "a1" otherwise.
        return if (isFast) "$caId:fast" else caId
    }

    companion object {
        const val KEY_TRANSPORT_FACTORIES = "key:transport:factories"
    }
}
