package uniffi.stele_ffi

import java.nio.ByteBuffer

/**
 * The error of the native core, one variant for each kind of failure, each with its message.
 */
sealed class FfiException(message: String) : kotlin.Exception(message) {
    class Io(message: String) : FfiException(message)
    class Network(message: String) : FfiException(message)
    class Crypto(message: String) : FfiException(message)
    class InvalidInput(message: String) : FfiException(message)

    /**
     * Lifts the error from error_buf: its variant number counted from 1, then its message.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<FfiException>, FfiConverterRustBuffer<FfiException> {
        override fun lift(error_buf: RustBuffer.ByValue): FfiException = super<FfiConverterRustBuffer>.lift(error_buf)

        override fun read(buf: ByteBuffer): FfiException {
            val variant = buf.getInt()
            val message = FfiConverterString.read(buf)
            return when (variant) {
                1 -> Io(message)
                2 -> Network(message)
                3 -> Crypto(message)
                4 -> InvalidInput(message)
                else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
            }
        }
    }
}

/**
 * Thrown for a native panic, or for a call status that is none of success, error and panic.
 */
class InternalException(message: String) : kotlin.Exception(message)
