/*
 * JNA callback receiving a callback-data Long and an F64 result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteF64 : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructF64.UniffiByValue)
}
