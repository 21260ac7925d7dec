package uniffi.stele_ffi

/**
 * Something that holds native resources until destroy is called.
 */
interface Disposable {
    fun destroy()
}
