//! stele_ffi: the native core of Stele for Android, behind the UniFFI-style bindings in
//! `uniffi.stele_ffi` (contract 26). Arguments and results cross as `RustBuffer`s written
//! big-endian; an error comes back as status 1 with its `FfiException`, a panic as status 2.

mod container;
mod vault;

use std::fs::File;
use std::io::{self, Read};
use std::mem::ManuallyDrop;
use std::os::fd::FromRawFd;
use std::panic::{self, AssertUnwindSafe};
use std::path::Path;

/// The variants of `FfiException`, numbered from 1 in this order.
#[derive(Debug, Clone)]
pub enum FfiError {
    Io(String),
    Network(String),
    Crypto(String),
    InvalidInput(String),
}

impl std::fmt::Display for FfiError {
    fn fmt(&self, f: &mut std::fmt::Formatter<'_>) -> std::fmt::Result {
        let (FfiError::Io(m) | FfiError::Network(m) | FfiError::Crypto(m) | FfiError::InvalidInput(m)) = self;
        f.write_str(m)
    }
}

impl std::error::Error for FfiError {}

/// An `FfiError` carried through an `io::Error` (as the container's readers do) comes out as itself.
impl From<io::Error> for FfiError {
    fn from(e: io::Error) -> Self {
        match e.get_ref().and_then(|inner| inner.downcast_ref::<FfiError>()) {
            Some(inner) => inner.clone(),
            None => FfiError::Io(e.to_string()),
        }
    }
}

impl FfiError {
    fn lower(&self) -> Vec<u8> {
        let variant = match self {
            FfiError::Io(_) => 1,
            FfiError::Network(_) => 2,
            FfiError::Crypto(_) => 3,
            FfiError::InvalidInput(_) => 4,
        };
        Writer(i32::to_be_bytes(variant).to_vec()).string(&self.to_string()).0
    }
}

#[repr(C)]
pub struct RustBuffer {
    capacity: u64,
    len: u64,
    data: *mut u8,
}

impl RustBuffer {
    fn from_vec(v: Vec<u8>) -> Self {
        let mut v = ManuallyDrop::new(v);
        RustBuffer { capacity: v.capacity() as u64, len: v.len() as u64, data: v.as_mut_ptr() }
    }

    /// Takes the buffer back; one with no data (Kotlin's empty default) is an empty vector.
    fn into_vec(self) -> Vec<u8> {
        if self.data.is_null() {
            return Vec::new();
        }
        unsafe { Vec::from_raw_parts(self.data, self.len as usize, self.capacity as usize) }
    }

    fn into_string(self) -> Result<String, FfiError> {
        utf8(self.into_vec())
    }

    /// A lowered `ByteArray`: its bytes after their i32 length.
    fn into_bytes(self) -> Vec<u8> {
        self.into_vec().split_off(4)
    }

    /// A lowered optional string: an i8 tag, 0 for none, then the string after its i32 length.
    fn into_optional_string(self) -> Result<Option<String>, FfiError> {
        let v = self.into_vec();
        if v[0] == 0 { Ok(None) } else { utf8(v[5..].to_vec()).map(Some) }
    }
}

fn utf8(bytes: Vec<u8>) -> Result<String, FfiError> {
    String::from_utf8(bytes).map_err(|_| FfiError::InvalidInput("a string argument is not UTF-8".into()))
}

#[repr(C)]
pub struct ForeignBytes {
    len: i32,
    data: *const u8,
}

#[repr(C)]
pub struct RustCallStatus {
    code: i8,
    error_buf: RustBuffer,
}

/// Runs one exported call: its result goes out as a buffer, its error or panic into `status`.
fn call(status: &mut RustCallStatus, f: impl FnOnce() -> Result<Vec<u8>, FfiError>) -> RustBuffer {
    match panic::catch_unwind(AssertUnwindSafe(f)) {
        Ok(Ok(result)) => return RustBuffer::from_vec(result),
        Ok(Err(e)) => {
            status.code = 1;
            status.error_buf = RustBuffer::from_vec(e.lower());
        }
        Err(payload) => {
            let message = payload
                .downcast_ref::<&str>()
                .map(|s| s.to_string())
                .or_else(|| payload.downcast_ref::<String>().cloned())
                .unwrap_or_default();
            status.code = 2;
            status.error_buf = RustBuffer::from_vec(message.into_bytes());
        }
    }
    RustBuffer::from_vec(Vec::new())
}

/// Writes a record's fields: strings and bytes after their i32 length, integers big-endian.
#[derive(Default)]
struct Writer(Vec<u8>);

impl Writer {
    fn bytes(mut self, b: &[u8]) -> Self {
        self.0.extend_from_slice(&(b.len() as i32).to_be_bytes());
        self.0.extend_from_slice(b);
        self
    }

    fn string(self, s: &str) -> Self {
        self.bytes(s.as_bytes())
    }

    fn u64(mut self, n: u64) -> Self {
        self.0.extend_from_slice(&n.to_be_bytes());
        self
    }
}

/// Uploads an open file, named after the last part of `path`, and writes the `FfiUploadResult`.
fn upload_file(file: &File, path: &Path, base_url: RustBuffer, no_compress: i8, socks5_proxy: RustBuffer) -> Result<Vec<u8>, FfiError> {
    let (base_url, proxy) = (base_url.into_string()?, socks5_proxy.into_optional_string()?);
    let name = path.file_name().map_or("file".into(), |n| n.to_string_lossy().into_owned());
    let uploaded = vault::upload(file, &name, &base_url, no_compress != 0, proxy.as_deref())?;
    Ok(Writer::default().string(&uploaded.token).u64(uploaded.chunk_count).u64(uploaded.total_size).0)
}

#[no_mangle]
pub extern "C" fn ffi_stele_ffi_uniffi_contract_version() -> u32 {
    26
}

#[no_mangle]
pub extern "C" fn uniffi_stele_ffi_checksum_func_download_file_to_dir() -> i16 {
    8537
}

#[no_mangle]
pub extern "C" fn uniffi_stele_ffi_checksum_func_pack_stele_bytes() -> i16 {
    7000
}

#[no_mangle]
pub extern "C" fn uniffi_stele_ffi_checksum_func_unpack_stele_bytes() -> i16 {
    -29589
}

#[no_mangle]
pub extern "C" fn uniffi_stele_ffi_checksum_func_upload_file_fd() -> i16 {
    -9676
}

#[no_mangle]
pub extern "C" fn uniffi_stele_ffi_checksum_func_upload_file_path() -> i16 {
    -26102
}

#[no_mangle]
pub extern "C" fn ffi_stele_ffi_rustbuffer_alloc(size: u64, status: &mut RustCallStatus) -> RustBuffer {
    call(status, || Ok(vec![0u8; size as usize]))
}

#[no_mangle]
pub unsafe extern "C" fn ffi_stele_ffi_rustbuffer_from_bytes(bytes: ForeignBytes, status: &mut RustCallStatus) -> RustBuffer {
    call(status, || match bytes.len {
        0 => Ok(Vec::new()),
        len => Ok(unsafe { std::slice::from_raw_parts(bytes.data, len as usize) }.to_vec()),
    })
}

#[no_mangle]
pub extern "C" fn ffi_stele_ffi_rustbuffer_free(buf: RustBuffer, _status: &mut RustCallStatus) {
    drop(buf.into_vec());
}

#[no_mangle]
pub extern "C" fn ffi_stele_ffi_rustbuffer_reserve(buf: RustBuffer, additional: u64, status: &mut RustCallStatus) -> RustBuffer {
    call(status, || {
        let mut v = buf.into_vec();
        v.reserve(additional as usize);
        Ok(v)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_stele_ffi_fn_func_pack_stele_bytes(
    data: RustBuffer,
    filename: RustBuffer,
    no_compress: i8,
    status: &mut RustCallStatus,
) -> RustBuffer {
    call(status, || {
        let (data, filename) = (data.into_bytes(), filename.into_string()?);
        let (key, key_b64url) = container::new_key()?;
        let mut packed = Vec::new();
        container::seal(&data[..], &filename, &key, no_compress != 0)?.read_to_end(&mut packed)?;
        Ok(Writer::default().bytes(&packed).string(&key_b64url).0)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_stele_ffi_fn_func_unpack_stele_bytes(
    container: RustBuffer,
    file_key_b64url: RustBuffer,
    status: &mut RustCallStatus,
) -> RustBuffer {
    call(status, || {
        let (packed, key) = (container.into_bytes(), container::parse_key(&file_key_b64url.into_string()?)?);
        let (filename, data) = container::unpack(&packed, &key)?;
        Ok(Writer::default().string(&filename).bytes(&data).0)
    })
}

/// Reads the caller's descriptor without closing it; the upload is named after what it opens.
#[no_mangle]
pub extern "C" fn uniffi_stele_ffi_fn_func_upload_file_fd(
    fd: i32,
    base_url: RustBuffer,
    no_compress: i8,
    socks5_proxy: RustBuffer,
    status: &mut RustCallStatus,
) -> RustBuffer {
    call(status, || {
        let opened = std::fs::read_link(format!("/proc/self/fd/{fd}")).unwrap_or_default();
        let file = ManuallyDrop::new(unsafe { File::from_raw_fd(fd) });
        upload_file(&file, &opened, base_url, no_compress, socks5_proxy)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_stele_ffi_fn_func_upload_file_path(
    path: RustBuffer,
    base_url: RustBuffer,
    no_compress: i8,
    socks5_proxy: RustBuffer,
    status: &mut RustCallStatus,
) -> RustBuffer {
    call(status, || {
        let path = path.into_string()?;
        let file = File::open(&path).map_err(|e| FfiError::Io(format!("{path}: {e}")))?;
        upload_file(&file, Path::new(&path), base_url, no_compress, socks5_proxy)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_stele_ffi_fn_func_download_file_to_dir(
    box_id: RustBuffer,
    file_key_b64url: RustBuffer,
    dest_dir: RustBuffer,
    base_url: RustBuffer,
    socks5_proxy: RustBuffer,
    status: &mut RustCallStatus,
) -> RustBuffer {
    call(status, || {
        let (box_id, key, dest_dir) = (box_id.into_string()?, file_key_b64url.into_string()?, dest_dir.into_string()?);
        let (base_url, proxy) = (base_url.into_string()?, socks5_proxy.into_optional_string()?);
        let (path, size) = vault::download(&box_id, &key, &dest_dir, &base_url, proxy.as_deref())?;
        Ok(Writer::default().string(&path).u64(size).0)
    })
}
