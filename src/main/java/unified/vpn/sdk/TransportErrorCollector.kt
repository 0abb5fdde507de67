/*
 * A type with no members, handed to each transport's constructor and factory.
 */
package unified.vpn.sdk

interface TransportErrorCollector
