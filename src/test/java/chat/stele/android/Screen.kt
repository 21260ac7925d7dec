/*
 * Gives tests a small toolkit: settle idles the main looper so that queued work runs, find walks a
 * view tree, and the Activity extensions read the merged semantics tree to list texts, click nodes
 * and poll for a text. Every read and click settles first or after, so a later call sees the
 * effects of the one before.
 */
package chat.stele.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import java.time.Duration
import org.robolectric.Shadows.shadowOf

// Drives an activity's Compose screen through its semantics, as taps would.

fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/**
 * Depth first, children in index order, with this view checked before its children; returns null
 * when no view matches.
 */
fun <V> View.find(type: Class<V>): V? = if (type.isInstance(this)) type.cast(this) else
    (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

inline fun <reified V> View.find(): V? = find(V::class.java)

/**
 * Settling first lets recompositions queued by earlier actions land before the tree is read.
 */
fun Activity.nodes(): List<SemanticsNode> {
    settle()
    return window.decorView.find<ViewRootForTest>()!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
}

/**
 * Joins all Text entries with spaces; a node with no text gives an empty string, which texts then
 * drops.
 */
val SemanticsNode.text: String
    get() = config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString(" ")

fun Activity.texts(): List<String> = nodes().map { it.text }.filter { it.isNotEmpty() }

fun Activity.click(node: (SemanticsNode) -> Boolean) {
    // Throws if no node matches or if the first match has no OnClick action.
    nodes().first(node).config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/**
 * Matches by substring, so the first node whose text contains the given text is clicked.
 */
fun Activity.click(text: String) = click { text in it.text }

/** The first text that matches, once the screen shows one within 30 s. */
fun Activity.awaitText(pattern: Regex): MatchResult {
    // Each round calls texts, which settles the main looper, and then sleeps in real time so that
    // work on other threads can go on.
    repeat(300) {
        texts().firstNotNullOfOrNull { pattern.find(it) }?.let { return it }
        Thread.sleep(100)
    }
    // The message lists the texts seen on one final read.
    throw AssertionError("no text matches $pattern in ${texts()}")
}
