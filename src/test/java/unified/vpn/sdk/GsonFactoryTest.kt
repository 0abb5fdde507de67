/*
 * Round-trips values through GsonFactory's Gson (polymorphic rules, bundles and raw string data)
 * and compares each with what was written.
 */
package unified.vpn.sdk

import android.os.Bundle

import com.google.gson.reflect.TypeToken

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GsonFactoryTest {
    private val gson = GsonFactory.getGson()

    @Test
    fun rulesAreReadBackAsTheirKind() {
        val trafficRules = listOf(TrafficRule.Bypass(listOf("a.example")), TrafficRule.Vpn(listOf("b.example")))
        // The list's element type is the abstract base, so each element goes through the kind
        // lookup on the way back.
        val trafficType = object : TypeToken<List<TrafficRule>>() {}.type
        assertEquals(trafficRules, gson.fromJson<List<TrafficRule>>(gson.toJson(trafficRules, trafficType), trafficType))

        val categoryRules = listOf(FireshieldCategoryRule.Block("malware"), FireshieldCategoryRule.Proxy("safe"))
        val categoryType = object : TypeToken<List<FireshieldCategoryRule>>() {}.type
        assertEquals(
            categoryRules,
            gson.fromJson<List<FireshieldCategoryRule>>(gson.toJson(categoryRules, categoryType), categoryType)
        )
    }

    @Test
    fun bundlesAreReadBack() {
        val bundle = Bundle().apply {
            putString("text", "value")
            putBoolean("flag", true)
            // A long, since the Bundle adapter reads whole numbers back as longs and the check
            // compares with 3L.
            putLong("count", 3)
            putBundle("inner", Bundle().apply { putString("key", "inner value") })
        }
        // Everything written, including the nested bundle, must come back with the same keys and
        // types.
        val read = gson.fromJson(gson.toJson(bundle), Bundle::class.java)
        assertEquals(setOf("text", "flag", "count", "inner"), read.keySet())
        assertEquals("value", read.getString("text"))
        assertEquals(true, read.getBoolean("flag"))
        assertEquals(3L, read.getLong("count"))
        assertEquals("inner value", read.getBundle("inner")!!.getString("key"))
    }

    @Test
    fun stringDataIsKeptAsItIs() {
        val data = SerializableStringData("{\"raw\": 1}")
        // The JSON is a quoted, escaped string, not an embedded object.
        assertEquals("\"{\\\"raw\\\": 1}\"", gson.toJson(data))
        assertEquals(data, gson.fromJson(gson.toJson(data), SerializableStringData::class.java))
    }
}
