// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer), which no
// registry serves here and whose PDFium renderer can't run on this machine. It takes the same
// configuration calls and, instead of rendering pages, shows the loaded file's name.
// Only the members that the app calls.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.barteksc.pdfviewer.link.LinkHandler
import com.github.barteksc.pdfviewer.scroll.ScrollHandle
import java.io.File

class PDFView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val pageText = TextView(context).apply { gravity = Gravity.CENTER }

    var loadedFile: File? = null
        private set
    var spacingPx: Int = 0
        private set
    var linkHandler: LinkHandler? = null
        private set

    init {
        addView(pageText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun fromFile(file: File): Configurator = Configurator(file)

    inner class Configurator internal constructor(private val file: File) {
        private var spacing = 0
        private var scrollHandle: ScrollHandle? = null
        private var handler: LinkHandler? = null

        fun spacing(spacing: Int): Configurator = apply { this.spacing = spacing }

        fun scrollHandle(scrollHandle: ScrollHandle?): Configurator = apply { this.scrollHandle = scrollHandle }

        fun linkHandler(linkHandler: LinkHandler?): Configurator = apply { this.handler = linkHandler }

        fun load() {
            loadedFile = file
            spacingPx = spacing
            linkHandler = handler
            scrollHandle?.setupLayout(this@PDFView)
            pageText.text = file.name
        }
    }
}
