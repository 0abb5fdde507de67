package unified.vpn.sdk

import android.content.Context
import android.content.pm.PackageManager

class ResourceReader(private val context: Context) {
    /**
     * The values of the app's manifest meta-data whose keys start with [prefix].
     */
    fun getMetaDataKeys(prefix: String): List<String> {
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData ?: return emptyList()
        return metaData.keySet()
            .filter { it.startsWith(prefix) }
            .mapNotNull { metaData.getString(it) }
    }
}
