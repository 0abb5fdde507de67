/*
 * A type with no members, usable only as a marker.
 */
package unified.vpn.sdk

interface ReconnectExceptionHandler
