package uniffi.stele_ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A byte buffer owned by the native side: capacity, len and data, in this order. Kotlin frees a
 * buffer that it lifted through free.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue

    /**
     * The len bytes of data, read big-endian. Null for a buffer with no data.
     */
    internal fun asByteBuffer(): ByteBuffer? =
        data?.getByteBuffer(0, len)?.also { it.order(ByteOrder.BIG_ENDIAN) }

    companion object {
        /**
         * A native buffer of size bytes with len set to size, for lowering into.
         */
        internal fun alloc(size: Long): ByValue {
            val buffer = uniffiRustCall { status -> UniffiLib.INSTANCE.ffi_stele_ffi_rustbuffer_alloc(size, status) }
            if (buffer.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=$size)")
            }
            return buffer
        }

        internal fun free(buf: ByValue) {
            uniffiRustCall { status -> UniffiLib.INSTANCE.ffi_stele_ffi_rustbuffer_free(buf, status) }
        }
    }
}

/**
 * Bytes that Kotlin lends to the native side for the length of one call.
 */
@Structure.FieldOrder("len", "data")
open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
