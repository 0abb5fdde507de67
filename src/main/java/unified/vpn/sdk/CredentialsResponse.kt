/*
 * The credentials a transport starts with: a config string, client and tracking maps, and a
 * reason.
 */
package unified.vpn.sdk

data class CredentialsResponse(
    val config: String,
    val clientData: Map<String, String>,
    val trackingData: Map<String, String>,
    val reason: String,
)
