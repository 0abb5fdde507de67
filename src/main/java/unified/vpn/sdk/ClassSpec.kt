package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * A class named in the configuration JSON, e.g. `{"type": "a.b.C"}`.
 */
data class ClassSpec<T>(
    @SerializedName("type")
    val type: String
)
