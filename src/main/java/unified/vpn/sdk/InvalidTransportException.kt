/*
 * A VpnException carrying a fixed message about a missing transport.
 */
package unified.vpn.sdk

class InvalidTransportException : VpnException("No transport for this configuration")
