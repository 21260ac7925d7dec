/*
 * JNA callback receiving a callback-data Long and an I32 result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteI32 : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructI32.UniffiByValue)
}
