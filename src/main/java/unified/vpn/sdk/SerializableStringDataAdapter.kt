/*
 * A Gson adapter that writes SerializableStringData as its bare string and reads a JSON string
 * back into it.
 */
package unified.vpn.sdk

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class SerializableStringDataAdapter : TypeAdapter<SerializableStringData>() {
    override fun write(out: JsonWriter, value: SerializableStringData?) {
        out.value(value?.data)
    }

    override fun read(input: JsonReader): SerializableStringData? {
        // A JSON null is consumed and read as null rather than passed to nextString.
        if (input.peek() == JsonToken.NULL) {
            input.nextNull()
            return null
        }
        return SerializableStringData(input.nextString())
    }
}
