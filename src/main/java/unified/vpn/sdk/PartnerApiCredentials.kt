/*
 * The server list that ServerIpsRotator.rotate takes in.
 */
package unified.vpn.sdk

data class PartnerApiCredentials(val servers: List<CredentialsServer>)
