package uniffi.stele_ffi

import java.nio.ByteBuffer

/**
 * A type that crosses inside a RustBuffer, written big-endian. lift reads the whole buffer, then
 * frees it.
 */
public interface FfiConverterRustBuffer<KotlinType> {
    fun read(buf: ByteBuffer): KotlinType

    fun lift(value: RustBuffer.ByValue): KotlinType {
        try {
            val buf = value.asByteBuffer()!!
            val item = read(buf)
            if (buf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return item
        } finally {
            RustBuffer.free(value)
        }
    }
}

/**
 * Allocates a native buffer of size bytes and has write fill it. The callee of the call that it
 * is handed to frees it.
 */
internal inline fun lowerIntoRustBuffer(size: Int, write: (ByteBuffer) -> Unit): RustBuffer.ByValue {
    val rbuf = RustBuffer.alloc(size.toLong())
    try {
        write(rbuf.asByteBuffer()!!)
        return rbuf
    } catch (e: Throwable) {
        RustBuffer.free(rbuf)
        throw e
    }
}

/**
 * A string argument or result is a RustBuffer of its UTF-8 bytes alone. Inside another value it
 * has its i32 length before it.
 */
public object FfiConverterString {
    fun lift(value: RustBuffer.ByValue): String {
        try {
            val bytes = ByteArray(value.len.toInt())
            value.asByteBuffer()?.get(bytes)
            return bytes.toString(Charsets.UTF_8)
        } finally {
            RustBuffer.free(value)
        }
    }

    fun lower(value: String): RustBuffer.ByValue {
        val bytes = value.toByteArray(Charsets.UTF_8)
        return lowerIntoRustBuffer(bytes.size) { it.put(bytes) }
    }

    fun read(buf: ByteBuffer): String = FfiConverterByteArray.read(buf).toString(Charsets.UTF_8)
}

public object FfiConverterByteArray : FfiConverterRustBuffer<ByteArray> {
    override fun read(buf: ByteBuffer): ByteArray {
        val bytes = ByteArray(buf.getInt())
        buf.get(bytes)
        return bytes
    }

    fun lower(value: ByteArray): RustBuffer.ByValue = lowerIntoRustBuffer(4 + value.size) { write(value, it) }

    fun write(value: ByteArray, buf: ByteBuffer) {
        buf.putInt(value.size)
        buf.put(value)
    }
}

/**
 * An i8 tag, 0 for null or 1, before the string.
 */
public object FfiConverterOptionalString {
    fun lower(value: String?): RustBuffer.ByValue {
        val bytes = value?.toByteArray(Charsets.UTF_8) ?: return lowerIntoRustBuffer(1) { it.put(0) }
        return lowerIntoRustBuffer(5 + bytes.size) {
            it.put(1)
            FfiConverterByteArray.write(bytes, it)
        }
    }
}

public object FfiConverterBoolean {
    fun lower(value: Boolean): Byte = if (value) 1 else 0
}

public object FfiConverterInt {
    fun lower(value: Int): Int = value
}

public object FfiConverterULong {
    fun read(buf: ByteBuffer): ULong = buf.getLong().toULong()
}
