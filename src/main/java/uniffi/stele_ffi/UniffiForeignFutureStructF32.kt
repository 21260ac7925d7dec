/*
 * Pairs a Float return value with a by-value UniffiRustCallStatus in JNA layout, with returnValue
 * first, and defaults them to 0.0f and a fresh status. uniffiSetValue copies both fields from
 * another instance, and UniffiByValue is the by-value form that UniffiForeignFutureCompleteF32
 * receives.
 */
package uniffi.stele_ffi

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructF32 constructor(
    @JvmField internal var `returnValue`: Float = 0.0f,
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureStructF32) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

// By-value variant of the structure
    
    internal class UniffiByValue constructor(
        `returnValue`: Float = 0.0f,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructF32(
        `returnValue`,
        `callStatus`,
    ), Structure.ByValue
}
