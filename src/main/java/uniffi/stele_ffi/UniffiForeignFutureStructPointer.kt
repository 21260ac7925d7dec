/*
 * Mirrors a native struct for JNA: a Pointer return value, defaulting to Pointer.NULL, then a call
 * status.
 */
package uniffi.stele_ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * Fields are laid out in this order, which must match the native struct.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructPointer constructor(
    @JvmField internal var `returnValue`: Pointer = Pointer.NULL,
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Marks the struct to be passed by value, not by pointer.
     */
    internal class UniffiByValue constructor(
        `returnValue`: Pointer = Pointer.NULL,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructPointer(
        `returnValue`,
        `callStatus`,
    ), Structure.ByValue
}
