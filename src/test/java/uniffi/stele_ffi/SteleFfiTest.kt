/*
 * Tests the native core through its Kotlin bindings: packing and unpacking bytes in memory, and
 * uploading then downloading files against VaultStandIn, both directly and through a SOCKS5 proxy.
 * Failures are checked by their FfiException variant and, where it matters, by their message.
 */
package uniffi.stele_ffi

import chat.stele.android.Socks5Proxy
import chat.stele.android.VaultStandIn
import java.io.File
import java.nio.file.Files
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SteleFfiTest {
    private fun tempDir(): File = Files.createTempDirectory("stele").toFile()

    @Test
    fun packedBytesOpenWithTheirKeyAndNothingElse() {
        // "Stele " repeated 1000 times is 6000 bytes.
        val data = "Stele ".repeat(1000).toByteArray()
        val packed = packSteleBytes(data, "ghi chú.txt", false)
        val unpacked = unpackSteleBytes(packed.container, packed.fileKeyB64url)
        assertEquals("ghi chú.txt", unpacked.filename)
        assertArrayEquals(data, unpacked.data)

        // A second pack of the same data is expected to give a different key, one that is well
        // formed but wrong for this container.
        val otherKey = packSteleBytes(data, "ghi chú.txt", false).fileKeyB64url
        val wrongKey = assertThrows(FfiException.Crypto::class.java) { unpackSteleBytes(packed.container, otherKey) }
        assertTrue(wrongKey.message!!.contains("wrong key"))
        // Adds 1 to the last byte, with toByte wrapping 127 to -128, so the copy differs in
        // exactly one byte.
        val changed = packed.container.copyOf().also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        assertThrows(FfiException.Crypto::class.java) { unpackSteleBytes(changed, packed.fileKeyB64url) }
        // A malformed key is expected as an input error, not a crypto error.
        assertThrows(FfiException.InvalidInput::class.java) { unpackSteleBytes(packed.container, "not-a-key") }
    }

    @Test
    fun filesUploadedByPathComeBackByteForByteDirectlyAndThroughSocks5() {
        VaultStandIn().use { vault ->
            Socks5Proxy().use { proxy ->
                val file = File(tempDir(), "ảnh.bin").apply { writeBytes(Random.nextBytes(200_000)) }
                // The first round is compressed and direct, the second uncompressed and through
                // the proxy; 200000 random bytes over 65536-byte chunks is just over three chunks,
                // so both rounds expect 4.
                for ((noCompress, socks5) in listOf(false to null, true to proxy.address)) {
                    val uploaded = uploadFilePath(file.path, vault.url, noCompress, socks5)
                    // The token is the box id and the key joined by #.
                    val (boxId, key) = uploaded.token.split('#')
                    assertEquals(File(vault.dir, boxId).length().toULong(), uploaded.totalEncryptedSize)
                    assertEquals(4UL, uploaded.chunkCount)
                    val out = tempDir()
                    val downloaded = downloadFileToDir(boxId, key, out.path, vault.url, socks5)
                    // The download keeps the uploaded file's name inside the output folder.
                    assertEquals(File(out, "ảnh.bin").path, downloaded.path)
                    assertEquals(200_000UL, downloaded.size)
                    assertArrayEquals(file.readBytes(), File(downloaded.path).readBytes())
                }
                // The proxy log naming the server's host and port shows that the second round
                // really went through it.
                assertTrue(proxy.log().contains("connected to " + vault.url.substringAfter("//")))
            }
        }
    }

    @Test
    fun aWrongKeyOrAnUnknownBoxLeavesNoFile() {
        VaultStandIn().use { vault ->
            val file = File(tempDir(), "notes.txt").apply { writeText("xin chào ".repeat(20_000)) }
            val boxId = uploadFilePath(file.path, vault.url, false, null).token.substringBefore('#')
            // A one-byte pack is only a cheap way to get a valid key unrelated to the uploaded
            // box.
            val otherKey = packSteleBytes(ByteArray(1), "x", true).fileKeyB64url
            val out = tempDir()
            assertThrows(FfiException.Crypto::class.java) { downloadFileToDir(boxId, otherKey, out.path, vault.url, null) }
            val unknown = assertThrows(FfiException.Network::class.java) {
                // 32 zeros fit the server's id format but name no stored box, so the server
                // answers 404.
                downloadFileToDir("0".repeat(32), otherKey, out.path, vault.url, null)
            }
            assertTrue(unknown.message!!.contains("404"))
            // Neither failed download leaves a file behind in the output folder.
            assertEquals(emptyList<String>(), out.list()!!.toList())
        }
    }
}
