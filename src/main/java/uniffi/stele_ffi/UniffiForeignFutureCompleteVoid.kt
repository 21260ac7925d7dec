/*
 * JNA callback receiving a callback-data Long and a Void result struct by value.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureCompleteVoid : com.sun.jna.Callback {
    public fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructVoid.UniffiByValue)
}
