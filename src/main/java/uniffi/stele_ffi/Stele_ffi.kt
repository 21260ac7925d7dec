/*
 * Wraps calls into a native library loaded through JNA. Each public function lowers its Kotlin
 * arguments through FfiConverter objects, passes a fresh UniffiRustCallStatus into the native
 * call, then checks that status before lifting the returned buffer into a result type. The status
 * check returns normally on success, throws the caller's own exception type on an error status,
 * and throws InternalException on a panic or an unrecognised code. The trait-call helpers work the
 * other way round, catching a Kotlin exception and recording it in a status object for the native
 * caller. Library name lookup honours a system property override, and the version and checksum
 * checks compare fixed numbers against values reported by the library.
 */
package uniffi.stele_ffi

import com.sun.jna.Library
import com.sun.jna.Native

const val UNIFFI_CALL_SUCCESS: Byte = 0

const val UNIFFI_CALL_ERROR: Byte = 1

const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

/**
 * Runs the native call with a new status object and only then checks it, so the callback's return
 * value is handed back only when the status shows success. On an error status, errorHandler.lift
 * builds the thrown exception from error_buf, and the value the callback returned is dropped.
 */
private inline fun <U, E: kotlin.Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    var status = UniffiRustCallStatus()
    val return_value = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return return_value
}

/**
 * A success status returns at once. An error status becomes an exception of the handler's type E.
 * A panic, or any other code, becomes an InternalException.
 */
internal fun<E: kotlin.Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        // The handler reads the serialized error out of error_buf, so the exception's content
        // comes from the native side.
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // A panic may carry its message in error_buf, or come back with an empty buffer.
        if (status.error_buf.len > 0) {
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        throw InternalException("Unknown rust call status: $status.code")
    }
}

/**
 * Same sequence as uniffiRustCallWithError, but checked with UniffiNullRustCallStatusErrorHandler
 * for calls that declare no error type of their own.
 */
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    val status = UniffiRustCallStatus()
    val return_value = callback(status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    return return_value
}

/**
 * @suppress
 * Helper function for friendlier handling of foreign traits calls.
 */
fun<T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    // Any kotlin.Exception from either makeCall or writeReturn is caught here, so it is recorded
    // in the status and not thrown back across the native boundary. On success callStatus is left
    // as it was passed in.
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        // Unexpected errors carry the exception's toString text, lowered as a string, in
        // error_buf.
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}

/**
 * @suppress
 * Helper function for friendlier handling of foreign traits calls that might fail.
 */
inline fun<T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue,
) {
    // E is reified so the check below can test the runtime type, which is why this helper must be
    // inline. Exceptions of type E are reported with code 1 and the buffer built by lowerError.
    // Every other caught exception is reported with code 2 and its text.
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

/**
 * Returns the value of the property uniffi.component.<componentName>.libraryOverride when it is
 * set, and otherwise the fixed name stele_ffi. For example, setting that property for this
 * component to some other library name makes loadIndirect load that name unchanged.
 */
@Synchronized
internal fun findLibraryName(componentName: String): String {
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "stele_ffi"
}

private inline fun <reified Lib : Library> loadIndirect(
    componentName: String
): Lib {
    // JNA resolves the name through its own library search and maps the Lib interface onto the
    // loaded library.
    return Native.load<Lib>(findLibraryName(componentName), Lib::class.java)
}

/**
 * Throws before any other use of the library when its reported contract version differs from 26,
 * rather than making calls under a mismatched calling contract.
 */
internal fun uniffiCheckContractApiVersion(lib: UniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version = 26
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_stele_ffi_uniffi_contract_version()
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Each of the five exported functions has a checksum getter. Each result is compared with a fixed
 * Short, and the first mismatch throws. Negative constants are written as (-n).toShort() because
 * the values are signed 16-bit.
 */
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: UniffiLib) {
    if (lib.uniffi_stele_ffi_checksum_func_download_file_to_dir() != 8537.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_stele_ffi_checksum_func_pack_stele_bytes() != 7000.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_stele_ffi_checksum_func_unpack_stele_bytes() != (-29589).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_stele_ffi_checksum_func_upload_file_fd() != (-9676).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_stele_ffi_checksum_func_upload_file_path() != (-26102).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * block always runs first, and destroy runs afterwards even if block throws. Exceptions from
 * destroy are swallowed so they never replace block's result or its exception. A null receiver
 * skips destroy.
 */
inline fun <T : Disposable?, R> T.use(block: (T) -> R): R =
    try {
        block(this)
    } finally {
        try {
            // N.B. our implementation is on the nullable type `Disposable?`.
            this?.destroy()
        } catch (_: Throwable) {
            // swallow
        }
    }
@Throws(FfiException::class)
fun `downloadFileToDir`(`boxId`: kotlin.String, `fileKeyB64url`: kotlin.String, `destDir`: kotlin.String, `baseUrl`: kotlin.String, `socks5Proxy`: kotlin.String?): FfiDownloadResult {
            // socks5Proxy goes through the optional string converter, so null is passed as an
            // absent value. An error status surfaces as FfiException, and a success buffer is
            // lifted into FfiDownloadResult.
            return FfiConverterTypeFfiDownloadResult.lift(uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_stele_ffi_fn_func_download_file_to_dir(FfiConverterString.lower(`boxId`),FfiConverterString.lower(`fileKeyB64url`),FfiConverterString.lower(`destDir`),FfiConverterString.lower(`baseUrl`),FfiConverterOptionalString.lower(`socks5Proxy`),_status)
})
    }
    
@Throws(FfiException::class)
fun `packSteleBytes`(`data`: kotlin.ByteArray, `filename`: kotlin.String, `noCompress`: kotlin.Boolean): FfiPackedBytes {
            // The byte array and the noCompress flag are lowered separately, and the native result
            // is lifted into FfiPackedBytes.
            return FfiConverterTypeFfiPackedBytes.lift(uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_stele_ffi_fn_func_pack_stele_bytes(FfiConverterByteArray.lower(`data`),FfiConverterString.lower(`filename`),FfiConverterBoolean.lower(`noCompress`),_status)
})
    }
    
@Throws(FfiException::class)
fun `unpackSteleBytes`(`container`: kotlin.ByteArray, `fileKeyB64url`: kotlin.String): FfiUnpackedBytes {
            // Takes the container bytes and the key string, and lifts the result into
            // FfiUnpackedBytes. Any error status raises FfiException.
            return FfiConverterTypeFfiUnpackedBytes.lift(uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_stele_ffi_fn_func_unpack_stele_bytes(FfiConverterByteArray.lower(`container`),FfiConverterString.lower(`fileKeyB64url`),_status)
})
    }
    
@Throws(FfiException::class)
fun `uploadFileFd`(`fd`: kotlin.Int, `baseUrl`: kotlin.String, `noCompress`: kotlin.Boolean, `socks5Proxy`: kotlin.String?): FfiUploadResult {
            // The descriptor is lowered as a plain Int through FfiConverterInt. Otherwise this
            // follows the same path as uploadFilePath.
            return FfiConverterTypeFfiUploadResult.lift(uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_stele_ffi_fn_func_upload_file_fd(FfiConverterInt.lower(`fd`),FfiConverterString.lower(`baseUrl`),FfiConverterBoolean.lower(`noCompress`),FfiConverterOptionalString.lower(`socks5Proxy`),_status)
})
    }
    
@Throws(FfiException::class)
fun `uploadFilePath`(`path`: kotlin.String, `baseUrl`: kotlin.String, `noCompress`: kotlin.Boolean, `socks5Proxy`: kotlin.String?): FfiUploadResult {
            // Like uploadFileFd, but it names the file by a path string instead of a descriptor.
            // Both lift their result into FfiUploadResult.
            return FfiConverterTypeFfiUploadResult.lift(uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_stele_ffi_fn_func_upload_file_path(FfiConverterString.lower(`path`),FfiConverterString.lower(`baseUrl`),FfiConverterBoolean.lower(`noCompress`),FfiConverterOptionalString.lower(`socks5Proxy`),_status)
})
    }
