/*
 * Holds the records that native calls return, each lifted from a RustBuffer by a converter that
 * reads its fields in declaration order with the string, byte-array and ULong readers; a read
 * order that differs from what the native side wrote misreads every later field.
 */
package uniffi.stele_ffi

import java.nio.ByteBuffer

/**
 * token is `<boxId>#<fileKeyB64url>`: the part after `#` never leaves the device.
 */
data class FfiUploadResult(
    var `token`: kotlin.String,
    var `chunkCount`: kotlin.ULong,
    var `totalEncryptedSize`: kotlin.ULong,
)

/**
 * The file written and its plaintext size.
 */
data class FfiDownloadResult(
    var `path`: kotlin.String,
    var `size`: kotlin.ULong,
)

/**
 * container is the packed bytes, and fileKeyB64url is the key that unpackSteleBytes takes
 * alongside it.
 */
data class FfiPackedBytes(
    var `container`: kotlin.ByteArray,
    var `fileKeyB64url`: kotlin.String,
)

data class FfiUnpackedBytes(
    var `filename`: kotlin.String,
    var `data`: kotlin.ByteArray,
)

// Each record is read field by field, in the order above.

public object FfiConverterTypeFfiUploadResult : FfiConverterRustBuffer<FfiUploadResult> {
    /**
     * Each ULong is read as a signed Long and reinterpreted, so a size above Long.MAX_VALUE still
     * comes through intact.
     */
    override fun read(buf: ByteBuffer) =
        FfiUploadResult(FfiConverterString.read(buf), FfiConverterULong.read(buf), FfiConverterULong.read(buf))
}

public object FfiConverterTypeFfiDownloadResult : FfiConverterRustBuffer<FfiDownloadResult> {
    override fun read(buf: ByteBuffer) = FfiDownloadResult(FfiConverterString.read(buf), FfiConverterULong.read(buf))
}

public object FfiConverterTypeFfiPackedBytes : FfiConverterRustBuffer<FfiPackedBytes> {
    /**
     * The byte array comes before the string here, the reverse of FfiUnpackedBytes at 227.
     */
    override fun read(buf: ByteBuffer) = FfiPackedBytes(FfiConverterByteArray.read(buf), FfiConverterString.read(buf))
}

public object FfiConverterTypeFfiUnpackedBytes : FfiConverterRustBuffer<FfiUnpackedBytes> {
    override fun read(buf: ByteBuffer) = FfiUnpackedBytes(FfiConverterString.read(buf), FfiConverterByteArray.read(buf))
}
