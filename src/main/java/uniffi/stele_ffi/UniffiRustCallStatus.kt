/*
 * JNA structure, laid out as code then error_buf, that native calls write their outcome into. The
 * is-methods compare code with the named constants, and create builds a by-value copy from a code
 * and a buffer.
 */
package uniffi.stele_ffi

import com.sun.jna.Structure

// Outcome of a call into the Rust code: 0 = success, 1 = error, 2 = panic.

@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField
    var code: Byte = 0

    @JvmField
    var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean {
        return code == UNIFFI_CALL_SUCCESS
    }

    fun isError(): Boolean {
        return code == UNIFFI_CALL_ERROR
    }

    fun isPanic(): Boolean {
        return code == UNIFFI_CALL_UNEXPECTED_ERROR
    }

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = code
            callStatus.error_buf = errorBuf
            return callStatus
        }
    }

    /**
     * Variant that JNA passes by value instead of by pointer.
     */
    class ByValue : UniffiRustCallStatus(), Structure.ByValue
}
