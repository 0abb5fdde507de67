/*
 * Wraps SharedPreferences; getString falls back to the default even when the stored value is null.
 */
package unified.vpn.sdk

import android.content.SharedPreferences

class KeyValueStorage(private val prefs: SharedPreferences) {
    fun getString(key: String, default: String): String {
        return prefs.getString(key, default) ?: default
    }

    fun edit(): SharedPreferences.Editor {
        return prefs.edit()
    }
}
