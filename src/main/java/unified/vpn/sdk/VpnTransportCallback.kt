/*
 * Receives the error that a transport's notifyDisconnected passes on.
 */
package unified.vpn.sdk

interface VpnTransportCallback {
    fun onDisconnected(error: VpnException)
}
