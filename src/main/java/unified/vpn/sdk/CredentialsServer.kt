/*
 * One server address, listed in PartnerApiCredentials and returned by ServerIpsRotator.
 */
package unified.vpn.sdk

data class CredentialsServer(val address: String)
