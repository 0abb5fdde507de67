/*
 * Tells whether a uid is this app's own uid.
 */
package unified.vpn.sdk

import android.content.Context

object ProcessUtils {
    @JvmStatic
    fun isUidMine(context: Context, uid: Int): Boolean {
        return context.applicationInfo.uid == uid
    }
}
