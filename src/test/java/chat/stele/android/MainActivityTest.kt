/*
 * Robolectric tests of MainActivity that reach its WebView by walking the view tree and its
 * Compose tabs through semantics. They check the starting tab, the WebView surviving tab switches,
 * back navigation, the page's file chooser and permission requests, and a real upload to
 * VaultStandIn. Tests steer the upload target through the stele.baseUrl system property, which is
 * cleared after each test so that it cannot leak into the next one.
 */
package chat.stele.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uniffi.stele_ffi.downloadFileToDir

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts from its own fully
     * set-up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * These are getters, not stored values, so each use finds the WebView again; the tab-switch
     * test relies on this to show that the same instance comes back.
     */
    private val webView get() = activity.window.decorView.find<WebView>()!!
    private val page get() = shadowOf(webView)

    @After
    fun forgetBaseUrl() {
        // Clearing the property restores the default base URL, which the dashboard test's URL
        // check expects.
        System.clearProperty("stele.baseUrl")
    }

    @Test
    fun opensOnTheDashboardWithTheMessengerInItsWebView() {
        val tabs = activity.nodes().filter { it.text == "Dashboard" || it.text == "Vault" }
        // Selected is read from each tab node's semantics, and only Dashboard is expected to be
        // selected at start.
        assertEquals(mapOf("Dashboard" to true, "Vault" to false), tabs.associate { it.text to it.config.getOrNull(SemanticsProperties.Selected) })
        assertEquals(View.VISIBLE, webView.visibility)
        // No stele.baseUrl is set in this test, so the default base URL is the expected page.
        assertEquals("https://messenger.example", page.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertFalse(webView.settings.allowFileAccess)
    }

    @Test
    fun theWebViewOutlivesTabSwitchesAndBackFollowsItsHistory() {
        val first = webView
        // Switching to Vault only hides the WebView, so it keeps its page and history for the
        // return to Dashboard.
        activity.click("Vault")
        assertEquals(View.GONE, first.visibility)
        activity.click("Dashboard")
        assertSame(first, webView)
        assertEquals(View.VISIBLE, first.visibility)

        // Two history entries plus the visited-history callback put the page one step past its
        // start; settle lets that state reach the back handling before back is pressed.
        page.pushEntryToHistory("https://messenger.example")
        page.pushEntryToHistory("https://messenger.example/chat")
        page.webViewClient.doUpdateVisitedHistory(first, "https://messenger.example/chat", false)
        settle()
        activity.onBackPressedDispatcher.onBackPressed()
        // With history to return to, back calls goBack once and the activity stays open.
        assertEquals(1, page.goBackInvocations)
        assertFalse(activity.isFinishing)

        // Once the callback reports the first URL, back is expected not to call goBack again but
        // to finish the activity.
        page.webViewClient.doUpdateVisitedHistory(first, "https://messenger.example", false)
        settle()
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, page.goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPageFileInputGetsThePickedFileOnceAndNullOnCancel() {
        // Each answer is recorded as given, so a cancel stays null instead of becoming an empty
        // list.
        val answers = mutableListOf<List<Uri>?>()
        val chooser = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = chooser
        }
        val picked = Uri.parse("content://chat.stele.test/photo.jpg")
        // There are two rounds, OK with a picked URI and then a cancel with no data, and each one
        // opens the chooser afresh.
        for ((result, data) in listOf(Activity.RESULT_OK to Intent().setData(picked), Activity.RESULT_CANCELED to null)) {
            assertTrue(page.webChromeClient.onShowFileChooser(webView, ValueCallback { answers += it?.toList() }, params))
            val started = shadowOf(activity).nextStartedActivityForResult
            // The activity must start the exact intent returned by createIntent.
            assertSame(chooser, started.intent)
            shadowOf(activity).receiveResult(started.intent, result, data)
            settle()
        }
        // Exactly two entries show that each round answered the callback once.
        assertEquals(listOf(listOf(picked), null), answers)
    }

    @Test
    fun aPageIsGrantedWhatTheUserAllowsAndDeniedWhenNothingIs() {
        val both = PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        val camera = PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        // The first round grants the first permission asked and denies the rest; the second denies
        // everything.
        for ((request, answer) in listOf(both to PackageManager.PERMISSION_GRANTED, camera to PackageManager.PERMISSION_DENIED)) {
            page.webChromeClient.onPermissionRequest(request)
            settle()
            val asked = shadowOf(activity).lastRequestedPermission
            // Every answer starts as DENIED and only index 0 takes the round's answer, so for the
            // video-and-audio request only the first permission asked is granted.
            val answers = IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }.also { it[0] = answer }
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers)
            settle()
        }
        // Only the video resource is passed on; when nothing is granted, the request is denied
        // rather than granted an empty list.
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), both.granted)
        assertFalse(both.denied)
        assertEquals(null, camera.granted)
        assertTrue(camera.denied)
        // The camera-only round asked for CAMERA alone.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun theVaultUploadsThePickedFileOrShowsWhyItCouldNot() {
        // use stops the server process even when an assertion fails.
        VaultStandIn().use { vault ->
            val file = File.createTempFile("ghi-chu", ".txt").apply { writeText("xin chào ".repeat(10_000)) }
            activity.click("Vault")
            // This clicks the first node that has a toggleable state; the chunk count below
            // assumes the upload is not compressed.
            activity.click { SemanticsProperties.ToggleableState in it.config }
            // The first round uses a port that was free a moment ago, so nothing should answer and
            // an error text must appear; the second round uses the working server.
            for (baseUrl in listOf("http://127.0.0.1:${freePort()}", vault.url)) {
                System.setProperty("stele.baseUrl", baseUrl)
                activity.click("Chọn file")
                val pick = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
                shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                // Only the failing round waits here, and the success text is awaited once after
                // the loop.
                if (baseUrl != vault.url) activity.awaitText(Regex("^Lỗi: .+"))
            }
            // The groups are the chunk count, the size, and the token split at # into box id and
            // key.
            val shown = activity.awaitText(Regex("Đã tải lên (\\d+) chunks \\((\\d+) B\\)\nToken: (\\w+)#(\\S+)"))
            val (chunks, size, boxId, key) = shown.destructured
            // Uncompressed, the 100 000 bytes take two 64 KiB chunks.
            assertEquals("2", chunks)
            // The size shown is the ciphertext size, so it equals the length of the stored box
            // file.
            assertEquals(File(vault.dir, boxId).length().toString(), size)
            val out = Files.createTempDirectory("stele").toFile()
            // Downloading with the key shown on screen must give back the original bytes.
            assertArrayEquals(file.readBytes(), File(downloadFileToDir(boxId, key, out.path, vault.url, null).path).readBytes())
        }
    }

    /**
     * Records the outcome instead of acting on it, and asks for the resources given to the
     * constructor.
     */
    private class PageRequest(private vararg val wanted: String) : PermissionRequest() {
        var granted: List<String>? = null
        var denied = false

        override fun getOrigin(): Uri = Uri.parse("https://messenger.example")
        override fun getResources(): Array<String> = arrayOf(*wanted)
        override fun grant(resources: Array<String>) {
            granted = resources.toList()
        }
        override fun deny() {
            denied = true
        }
    }
}
