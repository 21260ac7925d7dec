/*
 * Mirrors a native struct for JNA: an Int return value, then a call status.
 */
package uniffi.stele_ffi

import com.sun.jna.Structure

/**
 * The field is a signed Int, the same type as in the I32 struct, since JNA has no unsigned types.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructU32 constructor(
    @JvmField internal var `returnValue`: Int = 0,
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Marks the struct to be passed by value.
     */
    internal class UniffiByValue constructor(
        `returnValue`: Int = 0,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructU32(
        `returnValue`,
        `callStatus`,
    ), Structure.ByValue
}
