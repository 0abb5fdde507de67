/*
 * The carrier and URLs that each created credentials source receives.
 */
package unified.vpn.sdk

data class ClientInfo(
    val carrierId: String,
    val urls: List<String>,
)
