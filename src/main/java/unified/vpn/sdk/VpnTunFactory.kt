/*
 * A type with no members that each VpnTransport keeps for its subclasses.
 */
package unified.vpn.sdk

interface VpnTunFactory
