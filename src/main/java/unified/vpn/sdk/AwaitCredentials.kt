package unified.vpn.sdk

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred

// Cancellation is reported as a canceled connect, other errors are wrapped as they are.
internal suspend fun awaitCredentials(job: Deferred<Result<CredentialsResponse>>): Result<CredentialsResponse> {
    // Cancellation is caught before the general case, so a canceled job becomes a canceled-connect
    // failure instead of a raw exception.
    return try {
        job.await()
    } catch (error: CancellationException) {
        Result.failure(VpnException.vpnConnectCanceled())
    } catch (error: Throwable) {
        Result.failure(error)
    }
}
