/*
 * Serves VPN credential and session requests to callers through ContentProvider.call, after
 * ProcessUtils.isUidMine accepts the calling UID. Each request bundle is unwrapped by
 * LargeBundleHandler and routed by method name. The reply is wrapped back through the same
 * handler. Loads and gets run on an IO coroutine scope while the binder thread blocks for the
 * result. The newest load_credentials job is kept in loadJob, so cancel_credentials or a newer
 * load can cancel it.
 */
package unified.vpn.sdk

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle

import com.google.gson.Gson

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class CredentialsContentProvider : ContentProvider() {
    /**
     * Lazy, so the dependency is first looked up on the first call rather than in onCreate.
     */
    private val largeBundleHandler: LargeBundleHandler by lazy {
        DepsLocator.instance().provide(LargeBundleHandler::class.java)
    }

    private val credentialsSerializer: VpnCredentialsSerializer by lazy {
        VpnCredentialsSerializer(gson)
    }

    private val switchableCredentialsSource by lazy {
        DepsLocator.instance().provide(SwitchableCredentialsSource::class.java)
    }

    /**
     * SupervisorJob keeps one failed or cancelled child from cancelling the scope and every later
     * request.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Read and written only under synchronized(this), and it holds just the most recent
     * load_credentials job.
     */
    private var loadJob: Deferred<Result<CredentialsResponse>>? = null
    private val gson: Gson by lazy {
        DepsLocator.instance().provide(Gson::class.java)
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        // Runs before any parameters are unwrapped, so a rejected caller reaches no credential
        // code.
        checkCallingUid()
        // A request with null extras, or a null result from receiveLargeBundle, throws here before
        // any dispatch.
        val params = largeBundleHandler.receiveLargeBundle(extras!!)!!
        // An unknown method name gets an empty bundle instead of an exception.
        val ret = when (method) {
            "load_credentials" -> loadCredentials(params)
            "cancel_credentials" -> {
                // Cancels only the tracked load; get_credentials jobs are never stored and cannot
                // be cancelled here.
                synchronized(this) { loadJob?.cancel() }
                Bundle.EMPTY
            }

            "preload_credentials" -> {
                preloadCredentials(params)
                Bundle.EMPTY
            }

            "load_start_params" -> loadStartParams()
            "store_start_params" -> {
                storeStartParams(params)
                Bundle.EMPTY
            }

            "reporting_params" -> getReportingParams(params)
            "get_credentials" -> getCredentials(params)
            else -> Bundle.EMPTY
        }
        // Every reply, including Bundle.EMPTY, passes through sendLargeBundle to match
        // receiveLargeBundle on input.
        return largeBundleHandler.sendLargeBundle(ret)
    }

    private fun loadStartParams(): Bundle {
        val args = runBlocking { switchableCredentialsSource.loadStartParams() }
        // Null start params are returned as an empty bundle.
        return args?.let { credentialsSerializer.sessionToBundle(it) } ?: Bundle.EMPTY
    }

    private fun storeStartParams(extras: Bundle) {
        val session = credentialsSerializer.sessionFromBundle(extras)
        runBlocking {
            switchableCredentialsSource.storeStartParams(session)
        }
    }

    private fun preloadCredentials(extras: Bundle) {
        // Fire-and-forget: the caller gets an empty bundle at once, and runCatching drops any
        // parse or preload failure.
        scope.launch {
            runCatching {
                val params = credentialsSerializer.credentialsFromBundle(extras)
                switchableCredentialsSource.preloadCredentials(params)
            }
        }
    }

    private fun getReportingParams(extras: Bundle): Bundle {
        val params = credentialsSerializer.credentialsFromBundle(extras)
        return switchableCredentialsSource.getReportingParams(params).toBundle()
    }

    private fun loadCredentials(extras: Bundle): Bundle {
        // Cancel-and-replace runs under one lock. With two overlapping loads, the first caller's
        // await then throws CancellationException and it replies with vpnConnectCanceled.
        val job = synchronized(this) {
            loadJob?.cancel()
            scope.async {
                val params = credentialsSerializer.credentialsFromBundle(extras)
                switchableCredentialsSource.load(params)
            }.also { loadJob = it }
        }

        // Blocks the binder thread until the job finishes or is cancelled.
        val res = runBlocking {
            try {
                job.await()
            } catch (e: CancellationException) {
                // A cancelled load is reported as a canceled connection
                Result.failure(VpnException.vpnConnectCanceled())
            } catch (t: Throwable) {
                Result.failure(t)
            }
        }
        // Success and failure are both serialized, so the caller always receives a bundle to
        // decode.
        return res.fold(
            { credentialsSerializer.responseToBundle(it) },
            { credentialsSerializer.exceptionToBundle(it) }
        )
    }

    private fun getCredentials(extras: Bundle): Bundle {
        // Not stored in loadJob, so a later load or cancel_credentials leaves this request
        // running.
        val job: Deferred<Result<CredentialsResponse>> = scope.async {
            credentialsSerializer.credentialsFromBundle(extras).run {
                switchableCredentialsSource.get(this)
            }
        }
        val res = runBlocking {
            try {
                job.await()
            } catch (e: CancellationException) {
                // A cancelled request is reported as a canceled connection
                Result.failure(VpnException.vpnConnectCanceled())
            } catch (t: Throwable) {
                Result.failure(t)
            }
        }
        return res.fold(
            { credentialsSerializer.responseToBundle(it) },
            { credentialsSerializer.exceptionToBundle(it) }
        )
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        // Only call() is served; every table-style provider operation throws.
        throw UnsupportedOperationException()
    }

    override fun getType(uri: Uri): String? {
        throw UnsupportedOperationException()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int {
        throw UnsupportedOperationException()
    }

    private fun checkCallingUid() {
        val ctx = context!!
        // Binder.getCallingUid returns the remote caller's UID inside call. The SecurityException
        // travels back to that caller.
        if (!ProcessUtils.isUidMine(ctx, Binder.getCallingUid())) {
            throw SecurityException(
                "Permission Denial: opening provider " + this.javaClass.canonicalName
            )
        }
    }
}
