/*
 * JNA callback receiving a callback-data Long and a U8 result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteU8 : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructU8.UniffiByValue)
}
