/*
 * JNA callback receiving a callback-data Long and a U32 result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteU32 : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructU32.UniffiByValue)
}
