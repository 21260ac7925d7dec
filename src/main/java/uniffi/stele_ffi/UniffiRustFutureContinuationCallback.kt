/*
 * JNA callback through which native futures hand back caller data and a poll result.
 */
package uniffi.stele_ffi

import com.sun.jna.Callback

internal interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(`data`: Long,`pollResult`: Byte,
    ): Unit
}
