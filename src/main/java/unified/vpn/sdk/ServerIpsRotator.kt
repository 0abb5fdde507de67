/*
 * Turns partner credentials into a list of servers.
 */
package unified.vpn.sdk

interface ServerIpsRotator {
    fun rotate(credentials: PartnerApiCredentials): List<CredentialsServer>
}
