/*
 * Pairs a Double return value with a by-value UniffiRustCallStatus in JNA layout, with returnValue
 * first, and defaults them to 0.0 and a fresh status. uniffiSetValue copies both fields from
 * another instance, and UniffiByValue is the by-value form that UniffiForeignFutureCompleteF64
 * receives.
 */
package uniffi.stele_ffi

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructF64 constructor(
    @JvmField internal var `returnValue`: Double = 0.0,
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureStructF64) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

// By-value variant of the structure
    
    internal class UniffiByValue constructor(
        `returnValue`: Double = 0.0,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructF64(
        `returnValue`,
        `callStatus`,
    ), Structure.ByValue
}
