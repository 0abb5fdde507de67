/*
 * Loads, preloads and fetches credentials for a request, keeps the last start parameters, and
 * derives reporting parameters; load and get report success or failure through a Result.
 */
package unified.vpn.sdk

interface CredentialsSource {
    suspend fun load(vpnCredentialsRequest: VpnCredentialsRequest): Result<CredentialsResponse>

    suspend fun preloadCredentials(vpnCredentialsRequest: VpnCredentialsRequest)

    suspend fun get(vpnCredentialsRequest: VpnCredentialsRequest): Result<CredentialsResponse>

    suspend fun loadStartParams(): VpnSessionRequest?

    suspend fun storeStartParams(params: VpnSessionRequest?)

    fun getReportingParams(vpnCredentialsRequest: VpnCredentialsRequest): Map<String, String>
}
