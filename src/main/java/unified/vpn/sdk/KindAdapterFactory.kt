/*
 * Reading buffers the JSON into a tree first, so the kind field may appear anywhere in the object
 * before the tree is parsed as the chosen class; writing uses the value's runtime class.
 */
package unified.vpn.sdk

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Reads an abstract [base] type as the kind that its [field] names.
 */
open class KindAdapterFactory(
    private val base: Class<*>,
    private val field: String,
    private val kinds: Map<String, Class<*>>,
) : TypeAdapterFactory {
    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Only the exact base class matches; a subclass, such as a concrete kind, falls through to
        // Gson's other factories.
        if (type.rawType != base) {
            return null
        }
        val elements = gson.getAdapter(JsonElement::class.java)
        return object : TypeAdapter<Any>() {
            override fun write(out: JsonWriter, value: Any?) {
                if (value == null) out.nullValue() else gson.toJson(value, value.javaClass, out)
            }

            override fun read(input: JsonReader): Any? {
                val json = elements.read(input)
                if (json.isJsonNull) {
                    return null
                }
                // A missing field gives a null kind, which no map entry matches, so reading ends
                // in the exception below.
                val kind = json.asJsonObject.get(field)?.asString
                val kindClass = kinds[kind] ?: throw JsonParseException("Unknown ${base.simpleName} $field: $kind")
                // Delegation skips this factory when fetching the concrete class's adapter.
                return gson.getDelegateAdapter(this@KindAdapterFactory, TypeToken.get(kindClass)).fromJsonTree(json)
            }
        } as TypeAdapter<T>
    }
}
