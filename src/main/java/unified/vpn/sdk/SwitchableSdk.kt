/*
 * init must run before any DepsLocator lookup of these classes, because provide throws for a class
 * that is not yet registered; calling init again builds new instances that replace the registered
 * ones.
 */
package unified.vpn.sdk

import android.content.Context

import com.google.gson.Gson

/**
 * The start: creates the credentials source and its parts, and registers what
 * [CredentialsContentProvider] and [SwitchableTransportFactory] look up in [DepsLocator].
 */
object SwitchableSdk {
    /**
     * The preferences file behind the credentials source's KeyValueStorage; tests write stored
     * start parameters into it directly.
     */
    const val PREFS_NAME = "unified.vpn.sdk.switchable"

    @JvmStatic
    fun init(context: Context, networkTypeSource: NetworkTypeSource) {
        // Only the application context is passed on, so none of the registered objects holds the
        // caller's activity or service.
        val appContext = context.applicationContext
        val gson = GsonFactory.getGson()
        val resourceReader = ResourceReader(appContext)
        val credsSourcePicker = CredsSourcePicker(gson, resourceReader)
        val parametersReader = SwitcherParametersReader(gson)
        val sourceFactory = SwitchableSourceFactory(appContext, networkTypeSource)
        val credentialsSource = SwitchableCredentialsSource(
            gson,
            KeyValueStorage(appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)),
            UnifiedSdkConfigSource(gson, resourceReader),
            parametersReader,
            sourceFactory,
            credsSourcePicker,
            VpnCredentialsSerializer(gson)
        )
        // The Gson, picker, reader and factory instances given to the credentials source are the
        // ones registered, so lookups share its state.
        DepsLocator.instance().apply {
            register(Gson::class.java, gson)
            register(LargeBundleHandler::class.java, LargeBundleHandler(appContext))
            register(SwitchableCredentialsSource::class.java, credentialsSource)
            register(SwitchableSourceFactory::class.java, sourceFactory)
            register(SwitcherParametersReader::class.java, parametersReader)
            register(CredsSourcePicker::class.java, credsSourcePicker)
        }
    }
}
