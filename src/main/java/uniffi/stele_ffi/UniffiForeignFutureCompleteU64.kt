/*
 * JNA callback receiving a callback-data Long and a U64 result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteU64 : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructU64.UniffiByValue)
}
