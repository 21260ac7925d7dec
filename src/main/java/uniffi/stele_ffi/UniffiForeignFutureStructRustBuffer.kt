/*
 * Mirrors a native struct for JNA: a RustBuffer return value, defaulting to an empty buffer with
 * null data, then a call status.
 */
package uniffi.stele_ffi

import com.sun.jna.Structure

/**
 * Fields are laid out in this order, which must match the native struct.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructRustBuffer constructor(
    @JvmField internal var `returnValue`: RustBuffer.ByValue = RustBuffer.ByValue(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Marks the struct to be passed by value, not by pointer.
     */
    internal class UniffiByValue constructor(
        `returnValue`: RustBuffer.ByValue = RustBuffer.ByValue(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructRustBuffer(
        `returnValue`,
        `callStatus`,
    ), Structure.ByValue
}
