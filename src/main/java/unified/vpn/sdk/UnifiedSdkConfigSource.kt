/*
 * Lists patcher classes from manifest meta-data whose keys start with META_MIDDLE_PATCHER.
 */
package unified.vpn.sdk

import com.google.gson.Gson

class UnifiedSdkConfigSource(
    private val gson: Gson,
    private val resourceReader: ResourceReader
) {
    companion object {
        const val META_MIDDLE_PATCHER = "unified.sdk.config.patcher"
    }

    @Suppress("UNCHECKED_CAST")
    fun loadMiddleConfigPatchers(): List<ClassSpec<out MiddleConfigPatcher>> {
        return resourceReader.getMetaDataKeys(META_MIDDLE_PATCHER).map {
            // Each value must be ClassSpec JSON; the cast is unchecked, so a wrong class shows up
            // only when the class is inflated.
            gson.fromJson(it, ClassSpec::class.java) as ClassSpec<out MiddleConfigPatcher>
        }
    }
}
