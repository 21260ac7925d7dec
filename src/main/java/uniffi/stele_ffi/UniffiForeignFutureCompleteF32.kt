/*
 * JNA callback receiving a callback-data Long and an F32 result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteF32 : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructF32.UniffiByValue)
}
