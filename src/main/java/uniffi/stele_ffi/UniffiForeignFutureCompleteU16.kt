/*
 * JNA callback receiving a callback-data Long and a U16 result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteU16 : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructU16.UniffiByValue)
}
