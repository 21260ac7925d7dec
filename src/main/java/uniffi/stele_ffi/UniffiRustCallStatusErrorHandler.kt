/*
 * Turns the error buffer of a failed native call into a value.
 */
package uniffi.stele_ffi

public interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E;
}
