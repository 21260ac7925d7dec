package chat.stele.android

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files

/** The vault stand-in, stubs/VaultServer.java, on a free port of 127.0.0.1, with its own folder. */
class VaultStandIn : AutoCloseable {
    val dir: File = Files.createTempDirectory("vault").toFile()
    private val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/VaultServer.java", "0", dir.path)
        .redirectErrorStream(true)
        .start()
    val url: String = process.inputStream.bufferedReader().readLine().substringAfter("listening on ")

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

/** Debian's microsocks as a SOCKS5 proxy on a free port of 127.0.0.1; log is what it printed. */
class Socks5Proxy : AutoCloseable {
    private val port = freePort()
    val address = "127.0.0.1:$port"
    private val log: File = File.createTempFile("microsocks", ".log")
    private val process = ProcessBuilder("microsocks", "-i", "127.0.0.1", "-p", port.toString())
        .redirectErrorStream(true)
        .redirectOutput(log)
        .start()

    init {
        for (attempt in 1..50) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) break
            Thread.sleep(100)
        }
    }

    fun log(): String = log.readText()

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

fun freePort(): Int = ServerSocket(0).use { it.localPort }
