/*
 * Holds a Long handle and an optional free callback in JNA structure layout, with fields in the
 * order handle then free. uniffiSetValue copies both fields from another instance, and
 * UniffiByValue passes the same layout by value.
 */
package uniffi.stele_ffi

import com.sun.jna.Structure

@Structure.FieldOrder("handle", "free")
internal open class UniffiForeignFuture constructor(
    @JvmField internal var `handle`: Long = 0,
    @JvmField internal var `free`: UniffiForeignFutureFree? = null,
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFuture) {
        `handle` = other.`handle`
        `free` = other.`free`
    }

// By-value variant of the structure
    
    internal class UniffiByValue constructor(
        `handle`: Long = 0,
        `free`: UniffiForeignFutureFree? = null,
    ): UniffiForeignFuture(
        `handle`,
        `free`,
    ), Structure.ByValue
}
