/*
 * JNA callback taking one Long handle, the type of UniffiForeignFuture's free field.
 */
package uniffi.stele_ffi

internal interface UniffiForeignFutureFree : com.sun.jna.Callback {
    public fun callback(`handle`: kotlin.Long)
}
