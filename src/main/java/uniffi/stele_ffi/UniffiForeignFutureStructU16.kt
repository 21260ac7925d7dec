/*
 * Mirrors a native struct for JNA: a Short return value, then a call status.
 */
package uniffi.stele_ffi

import com.sun.jna.Structure

/**
 * The field is a signed Short, the same type as in the I16 struct, since JNA has no unsigned
 * types.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructU16 constructor(
    @JvmField internal var `returnValue`: Short = 0.toShort(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Marks the struct to be passed by value, not by pointer.
     */
    internal class UniffiByValue constructor(
        `returnValue`: Short = 0.toShort(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructU16(
        `returnValue`,
        `callStatus`,
    ), Structure.ByValue
}
