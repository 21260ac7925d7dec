/*
 * Mirrors a native struct for JNA that holds only a call status and no return value.
 */
package uniffi.stele_ffi

import com.sun.jna.Structure

@Structure.FieldOrder("callStatus")
internal open class UniffiForeignFutureStructVoid constructor(
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * The by-value form, passed as the struct itself rather than as a pointer.
     */
    internal class UniffiByValue constructor(
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructVoid(
        `callStatus`,
    ), Structure.ByValue
}
