package chat.stele.android.files

import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.stele_ffi.FfiUploadResult
import uniffi.stele_ffi.uploadFileFd

/**
 * Hands a picked document to the native core: its descriptor, opened through the content
 * resolver, is read by uploadFileFd off the main thread.
 */
object SteleSafBridge {
    // The messenger's own origin, unless the system property stele.baseUrl points elsewhere.
    private val baseUrl: String
        get() = System.getProperty("stele.baseUrl") ?: "https://messenger.example"

    // The descriptor stays open across the native call, which reads it without closing it.
    suspend fun uploadUri(context: Context, uri: Uri, noCompress: Boolean): FfiUploadResult =
        withContext(Dispatchers.IO) {
            val descriptor = context.contentResolver.openFileDescriptor(uri, "r")
                ?: throw FileNotFoundException(uri.toString())
            descriptor.use { uploadFileFd(it.fd, baseUrl, noCompress, null) }
        }
}
