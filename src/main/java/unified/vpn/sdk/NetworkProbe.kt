/*
 * A type with no members; VpnTransport lists a transport's probes as these.
 */
package unified.vpn.sdk

interface NetworkProbe
