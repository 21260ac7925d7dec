/*
 * JNA callback receiving a callback-data Long and an I8 result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteI8 : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructI8.UniffiByValue)
}
