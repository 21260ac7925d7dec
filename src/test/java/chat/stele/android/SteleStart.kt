package chat.stele.android

import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start, a runner and not a test: the vault stand-in on a free port, and MainActivity
 * in Robolectric pointed at it, printing what each tab shows.
 */
@RunWith(RobolectricTestRunner::class)
class SteleStart {
    @Test
    fun start() {
        VaultStandIn().use { vault ->
            System.setProperty("stele.baseUrl", vault.url)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val webView = activity.window.decorView.find<WebView>()!!
            println("Vault stand-in: ${vault.url}")
            println("Dashboard tab: ${activity.texts()}, WebView at ${shadowOf(webView).lastLoadedUrl}")
            activity.click("Vault")
            println("Vault tab: ${activity.texts()}")
        }
    }
}
