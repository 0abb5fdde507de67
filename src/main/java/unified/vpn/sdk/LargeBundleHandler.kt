package unified.vpn.sdk

import android.content.Context
import android.os.Bundle
import android.os.Parcel

import java.io.File

/**
 * A binder call carries about 1 MB: a bundle over [LIMIT_BYTES] goes to a file in the app's cache
 * and the call carries only the file's name.
 */
class LargeBundleHandler(private val context: Context) {
    fun sendLargeBundle(bundle: Bundle): Bundle {
        val parcel = Parcel.obtain()
        try {
            parcel.writeBundle(bundle)
            // Measured as the parcel's size, not as an entry count. Exactly LIMIT_BYTES still goes
            // inline.
            if (parcel.dataSize() <= LIMIT_BYTES) {
                return bundle
            }
            // Each temp file gets a unique name, so concurrent sends don't overwrite each other.
            val file = File.createTempFile("bundle", ".parcel", context.cacheDir)
            file.writeBytes(parcel.marshall())
            // Only the name crosses, so the receiver must use the same cacheDir.
            return Bundle().apply { putString(KEY_FILE, file.name) }
        } finally {
            parcel.recycle()
        }
    }

    /**
     * Restores a bundle that [sendLargeBundle] put in a file, and removes the file.
     */
    fun receiveLargeBundle(bundle: Bundle): Bundle? {
        // A bundle without the file key was sent inline and is returned as it is.
        val name = bundle.getString(KEY_FILE) ?: return bundle
        val file = File(context.cacheDir, name)
        val bytes = file.readBytes()
        // Deleted before parsing, so the file is gone even if unmarshalling fails.
        file.delete()
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            // unmarshall leaves the position at the end, and reading must start from 0.
            parcel.setDataPosition(0)
            return parcel.readBundle(javaClass.classLoader)
        } finally {
            parcel.recycle()
        }
    }

    companion object {
        /**
         * 256 KiB, a quarter of the binder buffer.
         */
        const val LIMIT_BYTES = 256 * 1024
        private const val KEY_FILE = "large_bundle_file"
    }
}
