/*
 * A type with no members; transport factories get one for traffic and one for probes.
 */
package unified.vpn.sdk

interface VpnRouter
