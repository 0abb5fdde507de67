/*
 * Reads transport configurations kept as JSON strings in metadata under one key, parses them with
 * Gson and sorts them by ascending priority. Both public methods re-read and re-parse the metadata
 * on every call, with nothing cached. getCurrentConfig uses that ordered list to choose a
 * transport, and getExceptionHandlers turns each entry's handler class specs into instances via
 * ClassInflator.
 */
package unified.vpn.sdk

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class CredsSourcePicker  (
    private val gson: Gson,
    private val resourceReader: ResourceReader
){

    companion object {
        const val META_TRANSPORT_CONFIG = "unified.sdk.config.transport"
    }

    private fun loadConfig(): List<VpnTransportConfig> {
        val configs = resourceReader.getMetaDataKeys(META_TRANSPORT_CONFIG)
        // One malformed entry makes the whole result an empty list, because the mapping and
        // sorting sit inside a single runCatching.
        return runCatching {
            configs.map { gson.fromJson(it, VpnTransportConfig::class.java) }
                .sortedBy { it.priority }
        }.getOrNull() ?: emptyList()

    }

    fun getCurrentConfig(transportName: String): VpnTransportConfig? {
        val transportConfigs = loadConfig()
        return transportConfigs.firstOrNull {
            // Matching is on whole list elements, not substrings: a name of ["openvpn","tcp"]
            // matches "tcp" but not "tc"; with no match, the lowest-priority config is used.
            it.name.contains(transportName)
        } ?: transportConfigs.firstOrNull()
    }

    fun getExceptionHandlers(): List<TransportConfigWithExceptionHandlers> {
        val transportConfigs = loadConfig()
        return transportConfigs.map {
            TransportConfigWithExceptionHandlers(
                names = it.name,
                handlers = it.getExceptionHandlers().map { handlerSpec ->
                    ClassInflator.getInstance().inflateClass(handlerSpec)
                }
            )
        }
    }


    data class VpnTransportConfig(
        @SerializedName("name")
        val name: List<String>,
        @SerializedName("priority")
        val priority: Int,
        @SerializedName("transport")
        val transport: ClassSpec<out TransportFactory>,
        @SerializedName("credentials")
        val credentials: ClassSpec<out SwitcherTransportCredentialsSource>,
        @SerializedName("exception_handlers")
        private val exceptionHandlers: List<ClassSpec<out ReconnectExceptionHandler>>?
    ) {
        /**
         * When the JSON omits exception_handlers, Gson leaves the field null, so an empty list is
         * returned.
         */
        fun getExceptionHandlers(): List<ClassSpec<out ReconnectExceptionHandler>> {
            return exceptionHandlers ?: emptyList()
        }
    }
}
