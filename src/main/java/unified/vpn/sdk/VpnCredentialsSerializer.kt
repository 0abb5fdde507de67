/*
 * Converts requests, sessions, responses and errors to and from the bundles of provider calls,
 * using one key per kind, so the reader can tell which kind a reply holds by its key.
 */
package unified.vpn.sdk

import android.os.Bundle

import com.google.gson.Gson

/**
 * The bundles that cross the provider: each value is kept as JSON under its key.
 */
class VpnCredentialsSerializer(private val gson: Gson) {
    fun credentialsFromBundle(bundle: Bundle): VpnCredentialsRequest {
        return gson.fromJson(bundle.getString(KEY_CREDENTIALS), VpnCredentialsRequest::class.java)
    }

    fun sessionToBundle(session: VpnSessionRequest): Bundle {
        return Bundle().apply { putString(KEY_SESSION, sessionToString(session)) }
    }

    fun sessionFromBundle(bundle: Bundle): VpnSessionRequest? {
        // A bundle without a session entry, such as an empty reply, reads as null.
        return bundle.getString(KEY_SESSION)?.let { sessionFromString(it) }
    }

    fun responseToBundle(response: CredentialsResponse): Bundle {
        return Bundle().apply { putString(KEY_RESPONSE, gson.toJson(response)) }
    }

    fun exceptionToBundle(error: Throwable): Bundle {
        // Errors go in as a Serializable rather than as JSON text.
        return Bundle().apply { putSerializable(KEY_EXCEPTION, error) }
    }

    fun sessionToString(session: VpnSessionRequest): String {
        return gson.toJson(session)
    }

    fun sessionFromString(string: String): VpnSessionRequest {
        return gson.fromJson(string, VpnSessionRequest::class.java)
    }

    companion object {
        const val KEY_CREDENTIALS = "credentials"
        const val KEY_SESSION = "session"
        const val KEY_RESPONSE = "response"
        const val KEY_EXCEPTION = "exception"
    }
}
