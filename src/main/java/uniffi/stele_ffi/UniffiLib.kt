/*
 * Declares the native functions of the stele_ffi library as a JNA interface and loads that library
 * once, on first use. INSTANCE binds the library with Native.load and runs the contract-version
 * and checksum checks inside also, so the checks have run before any caller receives the object.
 * The declarations fall into groups. Five operations take RustBuffer values and report their
 * outcome through a UniffiRustCallStatus out-parameter. Four calls manage RustBuffer memory. Each
 * result type has its own set of future poll, cancel, free and complete calls. The rest are
 * version and checksum queries.
 */
package uniffi.stele_ffi

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

// A JNA Library to expose the extern-C FFI definitions.
// This is an implementation detail which will be called internally by the public API.

internal interface UniffiLib : Library {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so threads that arrive at the same time share one
         * load. If loading or either check throws, nothing is cached and the next access runs the
         * whole block again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            // The name that findLibraryName returns for "stele_ffi" is what JNA searches for, and
            // the interface class tells JNA which methods to bind, by method name.
            Native.load<UniffiLib>(findLibraryName("stele_ffi"), UniffiLib::class.java)
            
            .also { lib: UniffiLib ->
                uniffiCheckContractApiVersion(lib)
                // Both checks run on the freshly loaded library before the lazy value is stored,
                // so a failing check leaves INSTANCE unset.
                uniffiCheckApiChecksums(lib)
            }
        }
        
    }

    /**
     * JNA matches this method to the native symbol by its exact name and passes arguments by
     * position, so names, order and types must stay as they are. The plain UniffiRustCallStatus
     * goes last and is passed by reference, so the native side can write code and error_buf into
     * it.
     */
    fun uniffi_stele_ffi_fn_func_download_file_to_dir(`boxId`: RustBuffer.ByValue,`fileKeyB64url`: RustBuffer.ByValue,`destDir`: RustBuffer.ByValue,`baseUrl`: RustBuffer.ByValue,`socks5Proxy`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    /**
     * The noCompress flag crosses the boundary as a Byte, not a Boolean.
     */
    fun uniffi_stele_ffi_fn_func_pack_stele_bytes(`data`: RustBuffer.ByValue,`filename`: RustBuffer.ByValue,`noCompress`: Byte,uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    /**
     * The container and the key string both travel as RustBuffer values, and the unpacked result
     * comes back as one.
     */
    fun uniffi_stele_ffi_fn_func_unpack_stele_bytes(`container`: RustBuffer.ByValue,`fileKeyB64url`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    /**
     * The file is given as a raw Int descriptor rather than a path, unlike upload_file_path below.
     */
    fun uniffi_stele_ffi_fn_func_upload_file_fd(`fd`: Int,`baseUrl`: RustBuffer.ByValue,`noCompress`: Byte,`socks5Proxy`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun uniffi_stele_ffi_fn_func_upload_file_path(`path`: RustBuffer.ByValue,`baseUrl`: RustBuffer.ByValue,`noCompress`: Byte,`socks5Proxy`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    /**
     * The size is a Long, and failure is reported through the status argument like the calls
     * above.
     */
    fun ffi_stele_ffi_rustbuffer_alloc(`size`: Long,uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    /**
     * Builds a RustBuffer from bytes described by a ForeignBytes structure passed by value.
     */
    fun ffi_stele_ffi_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    /**
     * Takes the buffer by value and hands it back for release, and it returns nothing, so the
     * status is the only failure signal.
     */
    fun ffi_stele_ffi_rustbuffer_free(`buf`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, ): Unit
    /**
     * Because the buffer is passed by value, the enlarged buffer is the returned value and not the
     * argument.
     */
    fun ffi_stele_ffi_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Long,uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    /**
     * Each result type has the same four calls on a future handle. Poll takes a callback and a
     * Long callbackData, matching the data parameter of UniffiRustFutureContinuationCallback.
     * Cancel and free take only the handle and have no status argument. Complete returns the value
     * and fills the status.
     */
    fun ffi_stele_ffi_rust_future_poll_u8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_u8(`handle`: Long,
    ): Unit
    /**
     * Unsigned results use the signed Kotlin type of the same width: u8 gives Byte, u16 Short, u32
     * Int and u64 Long. For example, a u8 of 200 arrives as the Byte -56 and must be read as
     * unsigned by the caller.
     */
    fun ffi_stele_ffi_rust_future_complete_u8(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Byte
    fun ffi_stele_ffi_rust_future_poll_i8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_i8(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_complete_i8(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Byte
    fun ffi_stele_ffi_rust_future_poll_u16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_u16(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_complete_u16(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Short
    fun ffi_stele_ffi_rust_future_poll_i16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_i16(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_complete_i16(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Short
    fun ffi_stele_ffi_rust_future_poll_u32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_u32(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_complete_u32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Int
    fun ffi_stele_ffi_rust_future_poll_i32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_i32(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_complete_i32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Int
    fun ffi_stele_ffi_rust_future_poll_u64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_u64(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_complete_u64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Long
    fun ffi_stele_ffi_rust_future_poll_i64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_i64(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_complete_i64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Long
    fun ffi_stele_ffi_rust_future_poll_f32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_f32(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_complete_f32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Float
    fun ffi_stele_ffi_rust_future_poll_f64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_f64(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_complete_f64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Double
    fun ffi_stele_ffi_rust_future_poll_pointer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_pointer(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_pointer(`handle`: Long,
    ): Unit
    /**
     * Pointer results come back as a JNA Pointer.
     */
    fun ffi_stele_ffi_rust_future_complete_pointer(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Pointer
    fun ffi_stele_ffi_rust_future_poll_rust_buffer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    /**
     * Buffer results come back as a RustBuffer by value, which the receiver then holds.
     */
    fun ffi_stele_ffi_rust_future_complete_rust_buffer(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun ffi_stele_ffi_rust_future_poll_void(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_cancel_void(`handle`: Long,
    ): Unit
    fun ffi_stele_ffi_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * Returns nothing, so success or failure is known only from the status argument.
     */
    fun ffi_stele_ffi_rust_future_complete_void(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, ): Unit
    /**
     * Returns the contract version as an Int, which uniffiCheckContractApiVersion receives through
     * the loaded library.
     */
    fun ffi_stele_ffi_uniffi_contract_version(
    ): Int
    /**
     * There is one Short checksum query for each of the five operations declared above, and they
     * can be reached by uniffiCheckApiChecksums.
     */
    fun uniffi_stele_ffi_checksum_func_download_file_to_dir(
    ): Short
    fun uniffi_stele_ffi_checksum_func_pack_stele_bytes(
    ): Short
    fun uniffi_stele_ffi_checksum_func_unpack_stele_bytes(
    ): Short
    fun uniffi_stele_ffi_checksum_func_upload_file_fd(
    ): Short
    fun uniffi_stele_ffi_checksum_func_upload_file_path(
    ): Short
    
}
