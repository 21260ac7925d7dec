package uniffi.stele_ffi

// JNA callback that releases a callback interface handle.
internal interface UniffiCallbackInterfaceFree : com.sun.jna.Callback {
    /**
     * Receives the handle of the callback interface object to release.
     */
    public fun callback(`handle`: kotlin.Long)
}
