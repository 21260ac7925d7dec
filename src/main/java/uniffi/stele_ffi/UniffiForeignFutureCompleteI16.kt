/*
 * JNA callback receiving a callback-data Long and an I16 result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteI16 : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructI16.UniffiByValue)
}
