/*
 * Mirrors a native struct for JNA: a Long return value, then a call status.
 */
package uniffi.stele_ffi

import com.sun.jna.Structure

/**
 * Fields are laid out in this order, which must match the native struct.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructI64 constructor(
    @JvmField internal var `returnValue`: Long = 0.toLong(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Marks the struct to be passed by value, not by pointer.
     */
    internal class UniffiByValue constructor(
        `returnValue`: Long = 0.toLong(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI64(
        `returnValue`,
        `callStatus`,
    ), Structure.ByValue
}
