/*
 * Supplies VPN credentials by turning each session request into a transport configuration and
 * handing the work to a per-transport, per-carrier source that is created on first use and then
 * cached. Each operation first parses the session request through the parameters reader and then
 * picks the current transport config. Only after both steps is a cached source used. load runs
 * middle patcher validation and adds extra data to a successful response, while get returns the
 * source's result unchanged. The last start parameters are kept in key-value storage, and a newer
 * format is preferred over a legacy one.
 */
package unified.vpn.sdk

import com.google.gson.Gson

class SwitchableCredentialsSource(
    private val gson: Gson,
    private val prefs: KeyValueStorage,
    private val configSource: UnifiedSdkConfigSource,
    private val startHelper: SwitcherParametersReader,
    private val switchableSourceFactory: SwitchableSourceFactory,
    private val credsSourcePicker: CredsSourcePicker,
    private val vpnCredentialsSerializer: VpnCredentialsSerializer
) : CredentialsSource {
    /**
     * All of the instances of the credentials sources that are available.
     */
    private val credentialsSourceMap = mutableMapOf<String, SwitcherTransportCredentialsSource>()

    /**
     * Returns the cached [SwitcherTransportCredentialsSource] for the transport names of [config]
     * and the carrier of [clientInfo], creating it when it is missing.
     * @return instance of the [SwitcherTransportCredentialsSource].
     */
    private fun getCredentialsSource(
        config: CredsSourcePicker.VpnTransportConfig,
        clientInfo: ClientInfo
    ): SwitcherTransportCredentialsSource {
        // Transport names are joined with commas and the carrier is appended, so names ["a","b"]
        // with carrier "c1" give the key "a,b:c1". The same transport list under another carrier
        // therefore gets its own source.
        val configKey = config.name.joinToString(",")
        LOGGER.verbose("Ensure transport: %s", configKey)
        val transportKey = "%s:%s".format(configKey, clientInfo.carrierId)
        // Locking on the map makes the lookup and creation one step, so concurrent callers with
        // the same key share a single created source instead of each building one.
        return synchronized(credentialsSourceMap) {
            credentialsSourceMap.getOrPut(transportKey) {
                switchableSourceFactory.createSource(
                    transports = config.credentials,
                    clientInfo = clientInfo
                )
            }
        } ?: throw InvalidTransportException()
    }

    override suspend fun load(
        vpnCredentialsRequest: VpnCredentialsRequest
    ): Result<CredentialsResponse> {
        try {
            val config = startHelper.readSessionRequest(
                request = vpnCredentialsRequest.sessionRequest
            )
            // A rules update is handled like a fast start, so either flag yields the isFastStart
            // value passed to the patchers and to the source.
            val isFastStart = config.isFastStart || config.isUpdateRules
            // Every configured middle patcher checks the virtual location before credentials are
            // loaded. A patcher that throws stops the load, and the catch below reports it as a
            // failure.
            configSource.loadMiddleConfigPatchers().forEach { patcherSpec ->
                val configPatcher = switchableSourceFactory.createMiddlePatcher(
                    patcherSpec
                )
                configPatcher.validate(
                    vpnCredentialsRequest
                        .sessionRequest
                        .virtualLocation,
                    isFastStart
                )
            }
            // When no config exists for the requested transport name, InvalidTransportException is
            // thrown and then returned as a failure.
            val currentConfig = credsSourcePicker.getCurrentConfig(
                transportName = config.sessionConfig.transport,
            ) ?: throw InvalidTransportException()
            val source = getCredentialsSource(
                config = currentConfig,
                clientInfo = config.clientInfo,
            )
            // getOrThrow rethrows the source's failure, so the catch below hands that same
            // exception back inside a failed Result.
            val response = source
                .load(
                    clientInfo = config.clientInfo,
                    multiConfigHolder = config.multiConfigHolder,
                    credentialsExtras = config.credentialsExtras,
                    caId = vpnCredentialsRequest.connectionAttemptId,
                    sessionRequest = vpnCredentialsRequest,
                    sessionConfig = config.sessionConfig,
                    isFastStart = isFastStart,
                )
                .getOrThrow()
            // The whole parsed config is serialized into clientData under the transport factories
            // key.
            val extraCustom = mapOf(SwitcherParametersReader.KEY_TRANSPORT_FACTORIES to gson.toJson(config))
            // extraCustom is added after the source's clientData, so its key replaces any entry of
            // the same name from the source.
            val customParams = mutableMapOf<String, String>().apply {
                putAll(response.clientData)
                putAll(extraCustom)
            }
            val totalTracking = mutableMapOf<String, String>().apply {
                putAll(response.trackingData)
                putAll(emptyMap())
            }
            LOGGER.debug("%s", response.config)
            // The returned response takes its reason from the incoming request, not from the
            // source.
            return Result.success(
                response.copy(
                    clientData = customParams,
                    trackingData = totalTracking,
                    reason = vpnCredentialsRequest.sessionRequest.reason
                )
            )
        } catch (e: Throwable) {
            // Any throwable from parsing, validation, picking or loading becomes a failed Result
            // instead of propagating.
            return Result.failure(e)
        }
    }

    /**
     * Unlike load and get, errors from parsing the request or picking the transport reach the
     * caller here. Only the preload call itself is guarded.
     */
    override suspend fun preloadCredentials(vpnCredentialsRequest: VpnCredentialsRequest) {
        val config = startHelper.readSessionRequest(
            request = vpnCredentialsRequest.sessionRequest,
        )
        val currentConfig = credsSourcePicker.getCurrentConfig(
            transportName = config.sessionConfig.transport,
        ) ?: throw InvalidTransportException()
        val source = getCredentialsSource(
            config = currentConfig,
            clientInfo = config.clientInfo,
        )
        // A preload failure is discarded, so preloading is best effort and never fails the caller.
        runCatching {
            source.preload(
                vpnCredentialsRequest.sessionRequest
            )
        }
    }

    override suspend fun get(
        vpnCredentialsRequest: VpnCredentialsRequest
    ): Result<CredentialsResponse> {
        try {
            val config = startHelper.readSessionRequest(
                request = vpnCredentialsRequest.sessionRequest,
            )
            val currentConfig = credsSourcePicker.getCurrentConfig(
                transportName = config.sessionConfig.transport,
            ) ?: throw InvalidTransportException()
            val source = getCredentialsSource(
                config = currentConfig,
                clientInfo = config.clientInfo,
            )

            // get delegates directly, with no patcher validation and no added client or tracking
            // data.
            return source.get(
                vpnCredentialsRequest.sessionRequest
            )
        } catch (e: Throwable) {
            return Result.failure(e)
        }
    }

    override suspend fun loadStartParams(): VpnSessionRequest? {
        try {
            // An empty default means a missing key reads as no stored value.
            val paramsV3 = prefs.getString(KEY_LAST_START_PARAMS_3, "")
            val paramsV2 = prefs.getString(KEY_LAST_START_PARAMS_2, "")
            // The version 3 entry wins when both are present. The version 2 entry is read only as
            // a fallback, through the bundle-string parser. A parse error in either returns null.
            return when {
                paramsV3.isNotEmpty() -> {
                    vpnCredentialsSerializer.sessionFromString(paramsV3)
                }

                paramsV2.isNotEmpty() -> {
                    startHelper.sessionFromBundleString(paramsV2)
                }

                else -> {
                    null
                }
            }
        } catch (e: Throwable) {
            return null
        }
    }

    /**
     * Only the version 3 key is written. A null request leaves the stored params untouched, and
     * the version 2 entry is never cleared, so it still serves as the fallback whenever version 3
     * is empty.
     */
    override suspend fun storeStartParams(params: VpnSessionRequest?) {
        if (params != null) {
            val data = vpnCredentialsSerializer.sessionToString(params)
            prefs.edit().putString(KEY_LAST_START_PARAMS_3, data).apply()
        }
    }

    /**
     * This method is not wrapped in a try, so a parse error in the session request propagates to
     * the caller.
     */
    override fun getReportingParams(
        vpnCredentialsRequest: VpnCredentialsRequest
    ): Map<String, String> {
        val config = startHelper.readSessionRequest(
            request = vpnCredentialsRequest.sessionRequest,
        )

        // The fast flag here uses only isFastStart. load, by contrast, also counts isUpdateRules
        // as a fast start.
        val parentCAID = startHelper.prepareSessionId(
            config = config,
            caId = vpnCredentialsRequest.connectionAttemptId,
            isFast = config.isFastStart
        )

        // An empty virtual location is reported as "OPT", and any other code is passed through as
        // is.
        val location = config
            .sessionConfig
            .location
            .let { vlc ->
                if (vlc.isEmpty()) {
                    "OPT"
                } else {
                    vlc
                }
            }
        // The carrier id is reported under both "partner_carrier" and "project", and the base URLs
        // are joined with commas.
        return mapOf(
            "reason" to config.sessionConfig.reason,
            "vl_code" to location,
            "hydra_base_url" to config.clientInfo.urls.joinToString(","),
            "server_protocol" to config.sessionConfig.transport,
            "partner_carrier" to config.clientInfo.carrierId,
            "project" to config.clientInfo.carrierId,
            "parent_caid" to parentCAID
        )
    }

    /**
     * Constants for the [SwitchableCredentialsSource]
     */
    private companion object {
        /**
         * Key for accessing last start params for the "switchable engine".
         * Actual version
         */
        const val KEY_LAST_START_PARAMS_3 =
            "key:last_start_params:3"

        /**
         * Key for accessing last start params for the "switchable engine".
         * Previous version
         */
        const val KEY_LAST_START_PARAMS_2 =
            "key:last_start_params:2"
        private val LOGGER = Logger.create("SwitchableCredentialsSource")
    }
}
