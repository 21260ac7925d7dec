/*
 * Shows a two-tab Compose screen: one tab keeps a WebView page loaded, and the other lets the user
 * pick a document, passes it to SteleSafBridge.uploadUri, and shows the chunk count, size and
 * token it returns, or the error message. MainActivity holds the page's pending file-input
 * callback and camera or microphone request, and answers them from activity-result launchers.
 * SteleMainScreen only passes those requests up through its two lambdas. The WebView is built once
 * and hidden rather than removed when the Vault tab is shown, so its page and history survive tab
 * switches.
 */
package chat.stele.android

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import chat.stele.android.files.SteleSafBridge
import kotlinx.coroutines.launch

// ── Siêu màu Cyber-Lime ──────────────────────────────
private val SteleBg = Color(0xFF0E252B)
private val SteleLime = Color(0xFFC4EF8E)
private val SteleInk = Color(0xFF173328)
private val SteleText = Color(0xFFEFF7EE)

/**
 * The start: shows SteleMainScreen, and answers the page's file inputs and camera or microphone
 * requests through the chooser and the user's Android permissions.
 */
class MainActivity : ComponentActivity() {
    // The page's file input waiting for the chooser, and the page's request waiting for the user.
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    private var permissionRequest: PermissionRequest? = null

    // Registered as a field initializer, so the launcher exists before the activity starts, as
    // registerForActivityResult requires. A cancelled chooser leaves data null, so picked is null
    // and the page sees a cancel. Several selections arrive in clipData and one selection in data.
    // For example, three picked files give clip.itemCount 3 and an array of three URIs.
    private val fileChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data.takeIf { result.resultCode == Activity.RESULT_OK }
        val clip = data?.clipData
        // clipData wins whenever it is present, even if data also carries a URI.
        val picked = if (clip != null) Array(clip.itemCount) { clip.getItemAt(it).uri } else data?.data?.let { arrayOf(it) }
        answerFileChooser(picked)
    }

    // Only resources whose mapped Android permission came back true are granted. For example, a
    // page asking for video and audio where the user allows only CAMERA gets grant with just
    // VIDEO_CAPTURE. Resources that map to null look up a null key, never match, and so are never
    // granted. If nothing matches, the whole request is denied.
    private val permissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        val request = permissionRequest ?: return@registerForActivityResult
        // Cleared before answering, so a request that arrives later is never answered with this
        // result.
        permissionRequest = null
        val allowed = request.resources.filter { granted[androidPermission(it)] == true }
        if (allowed.isEmpty()) request.deny() else request.grant(allowed.toTypedArray())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // A new file input first answers any older callback with null, and a new permission
            // request denies the one still pending, so no earlier request is left unanswered. The
            // permissions launched are the request's resources mapped to Android names, with
            // unmapped ones dropped and duplicates removed.
            SteleMainScreen(
                activity = this,
                onOpenFileChooser = { intent, callback ->
                    answerFileChooser(null)
                    fileCallback = callback
                    try {
                        fileChooser.launch(intent)
                    } catch (e: ActivityNotFoundException) {
                        // When no app handles the chooser intent, the page gets an immediate
                        // cancel instead of waiting forever.
                        answerFileChooser(null)
                    }
                },
                onWebPermissionRequest = { request ->
                    permissionRequest?.deny()
                    permissionRequest = request
                    permissions.launch(request.resources.mapNotNull(::androidPermission).distinct().toTypedArray())
                }
            )
        }
    }

    // Each callback is answered once, then forgotten.
    private fun answerFileChooser(picked: Array<Uri>?) {
        // Null tells the page the choice was cancelled. Clearing the field afterwards makes a
        // second call do nothing.
        fileCallback?.onReceiveValue(picked)
        fileCallback = null
    }

    // Only video and audio capture have Android permissions here. Any other web resource maps to
    // null and is never granted.
    private fun androidPermission(resource: String): String? = when (resource) {
        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
        PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
        else -> null
    }
}

/**
 * Keeps three pieces of remembered state: the selected tab, the WebView built by the factory, and
 * whether that WebView has history to go back to.
 */
@Composable
fun SteleMainScreen(
    activity: ComponentActivity,
    onOpenFileChooser: (Intent, ValueCallback<Array<Uri>>) -> Unit,
    onWebPermissionRequest: (PermissionRequest) -> Unit
) {
    var tab by remember { mutableIntStateOf(0) } // 0: Web Dashboard, 1: Native Vault
    // Set from inside the AndroidView factory. The BackHandler uses it, because it has no other
    // path to the view.
    var webViewRef by remember { mutableStateOf<WebView?>(null) }
    // Follows the WebView's history as the page moves, so Back is enabled exactly while it can go back.
    var canGoBack by remember { mutableStateOf(false) }

    // Hỗ trợ nút Back trên WebView
    BackHandler(enabled = tab == 0 && canGoBack) {
        // Back moves through web history only on the Dashboard tab. Otherwise the default back
        // handling runs.
        webViewRef?.goBack()
    }

    // innerPadding keeps the content above the bottom navigation bar.
    Scaffold(
        containerColor = SteleBg,
        bottomBar = {
            NavigationBar(containerColor = Color(0xFF132F34)) {
                NavigationBarItem(
                    selected = tab == 0,
                    onClick = { tab = 0 },
                    icon = { Text("🌐") },
                    label = { Text("Dashboard") }
                )
                NavigationBarItem(
                    selected = tab == 1,
                    onClick = { tab = 1 },
                    icon = { Text("🔐") },
                    label = { Text("Vault") }
                )
            }
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(SteleBg),
            contentAlignment = Alignment.TopStart
        ) {
            // Web variant: Dashboard trong WebView
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        webViewRef = this
                        CookieManager.getInstance().setAcceptCookie(true)
                        // Third-party cookie acceptance is a per-WebView setting, so it needs this
                        // instance. Plain cookie acceptance is process-wide.
                        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)

                        settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            databaseEnabled = true
                            mediaPlaybackRequiresUserGesture = false
                            allowFileAccess = false
                            allowContentAccess = true
                            cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
                            // Giả dạng Chrome xịn
                            userAgentString = userAgentString
                                .replace("; wv", "")
                                .replace("Version/4.0 ", "")
                        }
                        // Runs on every history change, including in-page ones, so canGoBack, and
                        // with it the BackHandler, tracks the current history.
                        webViewClient = object : WebViewClient() {
                            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                                canGoBack = view.canGoBack()
                            }
                        }
                        webChromeClient = object : WebChromeClient() {
                            override fun onPermissionRequest(request: PermissionRequest?) {
                                // runOnUiThread makes the MainActivity fields change on the main
                                // thread. It runs at once when the caller is already there.
                                request?.let { activity.runOnUiThread { onWebPermissionRequest(it) } }
                            }
                            override fun onShowFileChooser(
                                webView: WebView?,
                                filePathCallback: ValueCallback<Array<Uri>>,
                                fileChooserParams: FileChooserParams
                            ): Boolean {
                                // If createIntent throws, the chooser falls back to any openable
                                // content of any type, ignoring the page's accept list.
                                val intent = try {
                                    fileChooserParams.createIntent()
                                } catch (e: Exception) {
                                    Intent(Intent.ACTION_GET_CONTENT).apply {
                                        addCategory(Intent.CATEGORY_OPENABLE)
                                        type = "*/*"
                                    }
                                }
                                onOpenFileChooser(intent, filePathCallback)
                                // Returning true promises the WebView that the callback will be
                                // answered. MainActivity keeps that promise on pick, cancel, a
                                // missing handler, or a newer request.
                                return true
                            }
                        }
                        // The factory runs once per AndroidView, so the page loads once. The
                        // update block only switches visibility: GONE on the Vault tab, VISIBLE on
                        // the Dashboard tab.
                        loadUrl("https://messenger.example")
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { wv ->
                    wv.visibility = if (tab == 0) View.VISIBLE else View.GONE
                }
            )

            // Native variant: Vault file Upload (UniFFI)
            if (tab == 1) {
                // Drawn in the same Box as the hidden WebView, filling the space the WebView
                // leaves.
                SteleVaultScreen(activity)
            }
        }
    }
}

@Composable
private fun SteleVaultScreen(activity: ComponentActivity) {
    // This scope ends when the Vault tab leaves the composition, and its coroutines are cancelled
    // with it.
    val scope = rememberCoroutineScope()
    var status by remember { mutableStateOf("Stele Android (Rust Core + UniFFI) sẵn sàng") }
    // Read when the document comes back, not when the picker opens, so the checkbox can change
    // while the picker is open.
    var noCompress by remember { mutableStateOf(false) }

    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            // The status shows progress before the upload starts, then the success or failure
            // branch replaces it.
            scope.launch {
                status = "Đang mã hóa & stream .stele v1 qua Rust FD (Zero-OOM)…"
                // Any throwable from the upload becomes the failure text. An error without a
                // message shows as "null".
                runCatching {
                    SteleSafBridge.uploadUri(
                        context = activity,
                        uri = uri,
                        noCompress = noCompress
                    )
                }.onSuccess { res ->
                    status = "Đã tải lên ${res.chunkCount} chunks (${res.totalEncryptedSize} B)\nToken: ${res.token}"
                }.onFailure { err ->
                    status = "Lỗi: ${err.message}"
                }
            }
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = SteleBg) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "🔒 Messenger.example — Rust .stele v1 Vault",
                color = SteleText,
                style = MaterialTheme.typography.headlineSmall
            )
            Text(
                "Mã hóa đầu cuối AES-256-GCM + HKDF-SHA256 trực tiếp từ File Descriptor Android (RAM < 16 MiB cho file tới 2 GiB).",
                color = Color(0xFFC5D5D2),
                style = MaterialTheme.typography.bodySmall
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Checkbox(checked = noCompress, onCheckedChange = { noCompress = it })
                Text(
                    "Tắt nén (Bảo mật cao)",
                    modifier = Modifier.padding(top = 12.dp),
                    color = SteleText
                )
            }

            Button(
                onClick = { picker.launch(arrayOf("*/*")) }
            ) {
                Text("Chọn file & Mã hóa Cuối")
            }

            // Shows the latest status, which holds the ready text until the first pick.
            Text(status, color = SteleLime, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
