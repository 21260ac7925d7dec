/*
 * JNA callback receiving a callback-data Long and an I64 result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteI64 : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructI64.UniffiByValue)
}
