/*
 * JNA callback receiving a callback-data Long and a RustBuffer result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteRustBuffer : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructRustBuffer.UniffiByValue)
}
