// Stand-in for AndroidPdfViewer's LinkHandler (not served by any registry). Called members only.
package com.github.barteksc.pdfviewer.link

import com.github.barteksc.pdfviewer.model.LinkTapEvent

fun interface LinkHandler {
    fun handleLinkEvent(event: LinkTapEvent)
}
