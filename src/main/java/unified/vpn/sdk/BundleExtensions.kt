/*
 * Copies each entry of a string map into a new Bundle as a string.
 */
package unified.vpn.sdk

import android.os.Bundle

fun Map<String, String>.toBundle(): Bundle {
    return Bundle().apply { forEach { (key, value) -> putString(key, value) } }
}
