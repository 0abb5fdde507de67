/*
 * Lets Gson read and write Bundles through a JsonElement tree: toJson converts entries on the way
 * out and fromJson on the way back, each recursing into nested bundles. On the way back a value
 * regains a type only from its JSON form.
 */
package unified.vpn.sdk

import android.os.Bundle

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Writes a [Bundle] as a JSON object of its entries; strings, booleans, numbers and nested
 * bundles are read back.
 */
class CustomBundleTypeAdapterFactory : TypeAdapterFactory {
    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null lets Gson ask the next factory for every non-Bundle type.
        if (!Bundle::class.java.isAssignableFrom(type.rawType)) {
            return null
        }
        val elements = gson.getAdapter(JsonElement::class.java)
        return object : TypeAdapter<Bundle>() {
            override fun write(out: JsonWriter, value: Bundle?) {
                elements.write(out, value?.let { toJson(gson, it) })
            }

            override fun read(input: JsonReader): Bundle? {
                val json = elements.read(input)
                // Any JSON that is not an object, including null, reads as a null Bundle.
                return if (json.isJsonObject) fromJson(json.asJsonObject) else null
            }
        } as TypeAdapter<T>
    }

    @Suppress("DEPRECATION")
    private fun toJson(gson: Gson, bundle: Bundle): JsonObject {
        return JsonObject().apply {
            bundle.keySet().forEach { key ->
                val value = bundle.get(key)
                add(key, if (value is Bundle) toJson(gson, value) else gson.toJsonTree(value))
            }
        }
    }

    private fun fromJson(json: JsonObject): Bundle {
        return Bundle().apply {
            json.entrySet().forEach { (key, value) ->
                when {
                    value.isJsonObject -> putBundle(key, fromJson(value.asJsonObject))
                    // Arrays and JSON null have no bundle type here, so they become null string
                    // entries.
                    !value.isJsonPrimitive -> putString(key, null)
                    value.asJsonPrimitive.isBoolean -> putBoolean(key, value.asBoolean)
                    value.asJsonPrimitive.isNumber -> value.asBigDecimal.let {
                        // Whole numbers become longs and the rest doubles: 3.0 strips to scale 0
                        // and reads as 3L, while 2.50 strips to 2.5 and reads as a double.
                        if (it.stripTrailingZeros().scale() <= 0) putLong(key, it.toLong()) else putDouble(key, it.toDouble())
                    }
                    else -> putString(key, value.asString)
                }
            }
        }
    }
}
