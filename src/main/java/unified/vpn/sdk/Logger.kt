/*
 * Writes Android log entries under one fixed tag; verbose and debug build their text with
 * String.format, and error logs the throwable with its message.
 */
package unified.vpn.sdk

import android.util.Log

class Logger private constructor(private val tag: String) {
    fun error(error: Throwable) {
        Log.e(tag, error.message, error)
    }

    fun verbose(format: String, vararg args: Any?) {
        Log.v(tag, format.format(*args))
    }

    fun debug(format: String, vararg args: Any?) {
        Log.d(tag, format.format(*args))
    }

    companion object {
        @JvmStatic
        fun create(tag: String) = Logger(tag)
    }
}
