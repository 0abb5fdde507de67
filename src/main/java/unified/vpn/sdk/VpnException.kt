/*
 * The base VPN error; vpnConnectCanceled builds the one with the cancel message.
 */
package unified.vpn.sdk

open class VpnException(message: String) : Exception(message) {
    companion object {
        const val CONNECT_CANCELED = "Connection canceled"

        @JvmStatic
        fun vpnConnectCanceled() = VpnException(CONNECT_CANCELED)
    }
}
