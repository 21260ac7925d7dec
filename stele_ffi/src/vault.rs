//! The vault client: a container streamed up in one `POST {base}/api/boxes`, or down from
//! `GET {base}/api/boxes/{id}` into a file, optionally through a SOCKS5 proxy.

use std::fs::{self, File};
use std::io::Read;
use std::path::Path;

use crate::container::{self, Opened};
use crate::FfiError;

pub struct Uploaded {
    pub token: String,
    pub chunk_count: u64,
    pub total_size: u64,
}

fn agent(socks5_proxy: Option<&str>) -> Result<ureq::Agent, FfiError> {
    let proxy = socks5_proxy
        .map(|proxy| ureq::Proxy::new(&format!("socks5://{proxy}")))
        .transpose()
        .map_err(|e| FfiError::InvalidInput(format!("SOCKS5 proxy: {e}")))?;
    Ok(ureq::Agent::config_builder().proxy(proxy).build().into())
}

fn network_error(url: &str) -> impl FnOnce(ureq::Error) -> FfiError + '_ {
    move |e| FfiError::Network(format!("{url}: {e}"))
}

/// Seals `content` chunk by chunk into the body of one upload. The token is `<boxId>#<fileKey>`.
pub fn upload(
    content: impl Read,
    name: &str,
    base_url: &str,
    no_compress: bool,
    socks5_proxy: Option<&str>,
) -> Result<Uploaded, FfiError> {
    let (key, key_b64url) = container::new_key()?;
    let mut sealer = container::seal(content, name, &key, no_compress)?;
    let url = format!("{base_url}/api/boxes");
    let response = agent(socks5_proxy)?
        .post(&url)
        .header("Content-Type", "application/octet-stream")
        .send(ureq::SendBody::from_reader(&mut sealer))
        .map_err(network_error(&url))?;
    let box_id = response.into_body().read_to_string().map_err(network_error(&url))?.trim().to_string();
    Ok(Uploaded { token: format!("{box_id}#{key_b64url}"), chunk_count: sealer.chunk_count, total_size: sealer.total_size })
}

/// Fetches a box and writes its content under its original name in `dest_dir`. It is written to
/// a temporary file first, so a failure leaves no file under that name.
pub fn download(
    box_id: &str,
    key_b64url: &str,
    dest_dir: &str,
    base_url: &str,
    socks5_proxy: Option<&str>,
) -> Result<(String, u64), FfiError> {
    let key = container::parse_key(key_b64url)?;
    let url = format!("{base_url}/api/boxes/{box_id}");
    let response = agent(socks5_proxy)?.get(&url).call().map_err(network_error(&url))?;
    let opened = Opened::new(response.into_body().into_reader(), &key)?;
    let name = Path::new(&opened.name)
        .file_name()
        .ok_or_else(|| FfiError::InvalidInput(format!("unusable file name {:?}", opened.name)))?
        .to_owned();
    let path = Path::new(dest_dir).join(&name);
    let part = Path::new(dest_dir).join(format!(".{}.part", name.to_string_lossy()));
    let written = File::create(&part).map_err(FfiError::from).and_then(|mut file| {
        opened.copy_to(&mut file)?;
        file.sync_all()?;
        Ok(fs::rename(&part, &path)?)
    });
    if let Err(e) = written {
        let _ = fs::remove_file(&part);
        return Err(e);
    }
    let size = fs::metadata(&path)?.len();
    Ok((path.to_string_lossy().into_owned(), size))
}
