/*
 * JNA callback receiving a callback-data Long and a Pointer result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompletePointer : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructPointer.UniffiByValue)
}
