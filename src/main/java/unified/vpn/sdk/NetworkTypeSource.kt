/*
 * A type with no members that SwitchableSdk.init passes on to each created transport.
 */
package unified.vpn.sdk

interface NetworkTypeSource
