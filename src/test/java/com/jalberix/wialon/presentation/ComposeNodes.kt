/*
 * Finds Compose content inside an ordinary view tree and acts on it through its semantics rather
 * than through views. nodes walks every view under the root and collects each ViewRootForTest. It
 * then flattens each one's unmerged semantics tree depth-first, and every public method searches
 * that flat list. Lookups use first, so a missing text or tag throws NoSuchElementException
 * instead of returning nothing.
 */
package com.jalberix.wialon.presentation

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString

/** Reads and clicks Compose content through its semantics, as a person sees it. */
object ComposeNodes {

    /**
     * A node can carry several text values; all of them are returned in tree order, so a text
     * shown twice appears twice.
     */
    fun texts(root: View): List<String> = nodes(root).flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    fun click(root: View, text: String) {
        // The match is on the whole text, exactly, and the first node in tree order wins.
        val node = nodes(root).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        var clickable: SemanticsNode? = node
        // The node holding the text is often not the clickable one, so the search climbs through
        // parents to the first one with an OnClick action. If none has one, the !! below throws.
        while (clickable != null && clickable.config.getOrNull(SemanticsActions.OnClick) == null) clickable = clickable.parent
        clickable!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Types [text] into the field tagged [tag]. */
    fun type(root: View, tag: String, text: String) {
        // Indexing config with a key the node lacks throws, so a tagged node without SetText fails
        // here.
        nodes(root).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    }

    fun clickTag(root: View, tag: String) {
        nodes(root).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Flips the first switch of the content. */
    fun toggle(root: View) {
        nodes(root).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Runs the accessibility action [label] of the node with [text] (or of its nearest holder). */
    fun action(root: View, text: String, label: String) {
        var node: SemanticsNode? = nodes(root).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        // Climbs from the text's node, itself included, to the first one whose custom actions
        // include one with that label.
        while (node != null && node.config.getOrNull(SemanticsActions.CustomActions).orEmpty().none { it.label == label }) node = node.parent
        node!!.config[SemanticsActions.CustomActions].first { it.label == label }.action()
    }

    /**
     * Enabled here means only that the Disabled property is absent, not that the node has a click
     * action.
     */
    fun enabled(root: View, tag: String): Boolean =
        nodes(root).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }.config.getOrNull(SemanticsProperties.Disabled) == null

    private fun nodes(root: View): List<SemanticsNode> = composeRoots(root).flatMap { owner ->
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { all.add(node); node.children.forEach(::walk) }
        walk(owner.semanticsOwner.unmergedRootSemanticsNode)
        all
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        // Recurses into every child, so Compose roots at any depth are all found, including
        // several on one screen.
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
