//! The .stele v1 container: a header (magic, version, flags, HKDF salt), then the plaintext stream
//! `u32 name length | name | content` (content deflated unless told not to) cut into CHUNK-byte
//! pieces, each sealed with AES-256-GCM under the nonce `counter | last flag` and the header as
//! associated data. A wrong key, a changed byte, a dropped, swapped or cut chunk fail to open.

use std::io::{self, Cursor, Read, Write};

use aes_gcm::aead::{Aead, KeyInit, Payload};
use aes_gcm::{Aes256Gcm, Nonce};
use base64::engine::general_purpose::URL_SAFE_NO_PAD;
use base64::Engine;
use flate2::read::DeflateEncoder;
use flate2::write::DeflateDecoder;
use flate2::Compression;
use hkdf::Hkdf;
use sha2::Sha256;

use crate::FfiError;

const MAGIC: &[u8; 5] = b"STELE";
const VERSION: u8 = 1;
const COMPRESSED: u8 = 1;
const HEADER_LEN: usize = MAGIC.len() + 2 + 32;
pub const CHUNK: usize = 64 * 1024;
const TAG: usize = 16;

/// A fresh random file key, and its base64url form without padding.
pub fn new_key() -> Result<([u8; 32], String), FfiError> {
    let key: [u8; 32] = random()?;
    Ok((key, URL_SAFE_NO_PAD.encode(key)))
}

pub fn parse_key(key_b64url: &str) -> Result<[u8; 32], FfiError> {
    URL_SAFE_NO_PAD
        .decode(key_b64url)
        .ok()
        .and_then(|k| k.try_into().ok())
        .ok_or_else(|| FfiError::InvalidInput("the file key is not 32 bytes of base64url".into()))
}

fn random<const N: usize>() -> Result<[u8; N], FfiError> {
    let mut bytes = [0u8; N];
    getrandom::getrandom(&mut bytes).map_err(|e| FfiError::Crypto(e.to_string()))?;
    Ok(bytes)
}

fn content_cipher(key: &[u8; 32], salt: &[u8]) -> Aes256Gcm {
    let mut content_key = [0u8; 32];
    Hkdf::<Sha256>::new(Some(salt), key)
        .expand(b"stele v1 content key", &mut content_key)
        .expect("32 bytes is a valid HKDF-SHA256 length");
    Aes256Gcm::new(&content_key.into())
}

fn nonce(counter: u32, last: bool) -> Nonce<aes_gcm::aead::consts::U12> {
    let mut nonce = [0u8; 12];
    nonce[7..11].copy_from_slice(&counter.to_be_bytes());
    nonce[11] = last as u8;
    nonce.into()
}

fn crypto_error(message: &str) -> io::Error {
    io::Error::other(FfiError::Crypto(message.into()))
}

/// The chunk stream of a container. Sealing reads plaintext from `src` and reads as the container;
/// opening reads a container's chunks and reads as their plaintext, ending only after the chunk
/// sealed as the last.
pub struct Chunks<R: Read> {
    src: R,
    seal: bool,
    cipher: Aes256Gcm,
    header: [u8; HEADER_LEN],
    ahead: Vec<u8>,
    out: Vec<u8>,
    pos: usize,
    counter: u32,
    done: bool,
    pub chunk_count: u64,
    pub total_size: u64,
}

/// The container of `content` named `name`, read as it is sealed.
pub fn seal<'a>(content: impl Read + 'a, name: &str, key: &[u8; 32], no_compress: bool) -> Result<Chunks<Box<dyn Read + 'a>>, FfiError> {
    let salt: [u8; 32] = random()?;
    let mut header = [0u8; HEADER_LEN];
    header[..5].copy_from_slice(MAGIC);
    header[5] = VERSION;
    header[6] = if no_compress { 0 } else { COMPRESSED };
    header[7..].copy_from_slice(&salt);
    let mut prefix = (name.len() as u32).to_be_bytes().to_vec();
    prefix.extend_from_slice(name.as_bytes());
    let content: Box<dyn Read + 'a> =
        if no_compress { Box::new(content) } else { Box::new(DeflateEncoder::new(content, Compression::default())) };
    let src: Box<dyn Read + 'a> = Box::new(Cursor::new(prefix).chain(content));
    Ok(Chunks::new(src, true, key, header))
}

impl<R: Read> Chunks<R> {
    fn new(src: R, seal: bool, key: &[u8; 32], header: [u8; HEADER_LEN]) -> Self {
        let out = if seal { header.to_vec() } else { Vec::new() };
        let cipher = content_cipher(key, &header[7..]);
        let total_size = out.len() as u64;
        Chunks { src, seal, cipher, header, ahead: Vec::new(), out, pos: 0, counter: 0, done: false, chunk_count: 0, total_size }
    }

    /// Seals or opens the next chunk into `out`. One byte read past it tells whether it is the last.
    fn next_chunk(&mut self) -> io::Result<()> {
        let size = if self.seal { CHUNK } else { CHUNK + TAG };
        let mut chunk = std::mem::take(&mut self.ahead);
        self.src.by_ref().take((size + 1 - chunk.len()) as u64).read_to_end(&mut chunk)?;
        self.done = chunk.len() <= size;
        if !self.done {
            self.ahead = chunk.split_off(size);
        }
        let (nonce, payload) = (nonce(self.counter, self.done), Payload { msg: &chunk, aad: &self.header });
        let result = if self.seal { self.cipher.encrypt(&nonce, payload) } else { self.cipher.decrypt(&nonce, payload) };
        self.out = result.map_err(|_| crypto_error("the container does not open: wrong key, or changed or cut"))?;
        self.pos = 0;
        self.counter = self.counter.checked_add(1).ok_or_else(|| crypto_error("too many chunks"))?;
        self.chunk_count += 1;
        self.total_size += self.out.len() as u64;
        Ok(())
    }
}

impl<R: Read> Read for Chunks<R> {
    fn read(&mut self, buf: &mut [u8]) -> io::Result<usize> {
        while self.pos == self.out.len() {
            if self.done {
                return Ok(0);
            }
            self.next_chunk()?;
        }
        let n = buf.len().min(self.out.len() - self.pos);
        buf[..n].copy_from_slice(&self.out[self.pos..self.pos + n]);
        self.pos += n;
        Ok(n)
    }
}

/// An opened container whose file name is known and whose content is still to be read.
pub struct Opened<R: Read> {
    pub name: String,
    plain: Chunks<R>,
    compressed: bool,
}

impl<R: Read> Opened<R> {
    pub fn new(mut src: R, key: &[u8; 32]) -> Result<Self, FfiError> {
        let mut header = [0u8; HEADER_LEN];
        src.read_exact(&mut header).map_err(|_| FfiError::InvalidInput("not a .stele container: too short".into()))?;
        if &header[..5] != MAGIC || header[5] != VERSION {
            return Err(FfiError::InvalidInput("not a .stele v1 container".into()));
        }
        let mut plain = Chunks::new(src, false, key, header);
        let mut len = [0u8; 4];
        plain.read_exact(&mut len)?;
        let mut name = Vec::new();
        plain.by_ref().take(u32::from_be_bytes(len) as u64).read_to_end(&mut name)?;
        let name = String::from_utf8(name).map_err(|_| FfiError::InvalidInput("the file name is not UTF-8".into()))?;
        Ok(Opened { name, plain, compressed: header[6] & COMPRESSED != 0 })
    }

    /// Writes the content to `sink`, reading the container to its last chunk.
    pub fn copy_to(mut self, sink: &mut impl Write) -> Result<(), FfiError> {
        if self.compressed {
            let mut inflater = DeflateDecoder::new(sink);
            io::copy(&mut self.plain, &mut inflater)?;
            inflater.finish()?;
        } else {
            io::copy(&mut self.plain, sink)?;
        }
        Ok(())
    }
}

/// Opens a container held in memory: its file name and its content.
pub fn unpack(container: &[u8], key: &[u8; 32]) -> Result<(String, Vec<u8>), FfiError> {
    let opened = Opened::new(container, key)?;
    let name = opened.name.clone();
    let mut data = Vec::new();
    opened.copy_to(&mut data)?;
    Ok((name, data))
}

#[cfg(test)]
mod tests {
    use super::*;

    fn pack(data: &[u8], no_compress: bool) -> (Vec<u8>, [u8; 32], u64) {
        let (key, _) = new_key().unwrap();
        let mut sealer = seal(data, "bản ghi.txt", &key, no_compress).unwrap();
        let mut container = Vec::new();
        sealer.read_to_end(&mut container).unwrap();
        assert_eq!(sealer.total_size, container.len() as u64);
        (container, key, sealer.chunk_count)
    }

    fn sample() -> Vec<u8> {
        (0..3 * CHUNK + 123).map(|i| (i * 7 % 251) as u8).collect()
    }

    #[test]
    fn round_trip_with_and_without_compression() {
        for no_compress in [false, true] {
            for data in [Vec::new(), sample()] {
                let (container, key, chunks) = pack(&data, no_compress);
                assert_eq!(unpack(&container, &key).unwrap(), ("bản ghi.txt".to_string(), data.clone()));
                if no_compress && !data.is_empty() {
                    assert_eq!(chunks, 4);
                }
            }
        }
    }

    #[test]
    fn a_plaintext_of_whole_chunks_ends_in_a_full_last_chunk() {
        let data = vec![9u8; 2 * CHUNK - 4 - "bản ghi.txt".len()];
        let (container, key, chunks) = pack(&data, true);
        assert_eq!(chunks, 2);
        assert_eq!(unpack(&container, &key).unwrap().1, data);
        assert!(matches!(unpack(&container[..HEADER_LEN + CHUNK + TAG], &key), Err(FfiError::Crypto(_))));
    }

    #[test]
    fn a_wrong_key_or_a_changed_byte_fails() {
        let (container, key, _) = pack(&sample(), true);
        let (other, _) = new_key().unwrap();
        assert!(matches!(unpack(&container, &other), Err(FfiError::Crypto(_))));
        for at in [6, 20, HEADER_LEN + 3, container.len() - 1] {
            let mut changed = container.clone();
            changed[at] ^= 1;
            assert!(matches!(unpack(&changed, &key), Err(FfiError::Crypto(_))), "byte {at}");
        }
        let mut magic = container.clone();
        magic[0] = b'X';
        assert!(matches!(unpack(&magic, &key), Err(FfiError::InvalidInput(_))));
    }

    #[test]
    fn a_cut_dropped_or_swapped_chunk_fails() {
        let (container, key, _) = pack(&sample(), true);
        let sealed = CHUNK + TAG;
        let chunk = |i: usize| &container[HEADER_LEN + i * sealed..HEADER_LEN + (i + 1) * sealed];
        let cut_at_chunk = &container[..HEADER_LEN + 2 * sealed];
        let cut_inside = &container[..container.len() - 5];
        let dropped = [&container[..HEADER_LEN], chunk(0), chunk(2), &container[HEADER_LEN + 3 * sealed..]].concat();
        let swapped = [&container[..HEADER_LEN], chunk(1), chunk(0), &container[HEADER_LEN + 2 * sealed..]].concat();
        for bad in [cut_at_chunk, cut_inside, &dropped, &swapped, &container[..HEADER_LEN]] {
            assert!(matches!(unpack(bad, &key), Err(FfiError::Crypto(_))));
        }
        assert!(matches!(unpack(&container[..10], &key), Err(FfiError::InvalidInput(_))));
    }
}
