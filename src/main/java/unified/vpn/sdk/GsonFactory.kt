/*
 * Creates a new Gson instance on every call, registering three adapter factories and one adapter
 * for SerializableStringData, so those types go through their registered adapters.
 */
package unified.vpn.sdk

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonFactory {
    @JvmStatic
    fun getGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapterFactory(FireshieldCategoryRuleAdapterFactory)
            .registerTypeAdapterFactory(TrafficRuleAdapterFactory)
            .registerTypeAdapterFactory(CustomBundleTypeAdapterFactory())
            .registerTypeAdapter(
                SerializableStringData::class.java,
                SerializableStringDataAdapter()
            )
            .create()
    }
}
