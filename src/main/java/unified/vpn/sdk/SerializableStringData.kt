package unified.vpn.sdk

import java.io.Serializable

/**
 * String data that is written to JSON as the plain string it holds.
 */
data class SerializableStringData(val data: String) : Serializable
