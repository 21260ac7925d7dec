/*
 * Mirrors a native struct for JNA: a Byte return value, then a call status.
 */
package uniffi.stele_ffi

import com.sun.jna.Structure

/**
 * Fields are laid out in this order, which must match the native struct.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructI8 constructor(
    @JvmField internal var `returnValue`: Byte = 0.toByte(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Marks the struct to be passed by value, not by pointer.
     */
    internal class UniffiByValue constructor(
        `returnValue`: Byte = 0.toByte(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI8(
        `returnValue`,
        `callStatus`,
    ), Structure.ByValue
}
