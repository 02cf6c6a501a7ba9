// Stand-in for AndroidPdfViewer's DefaultScrollHandle (not served by any registry): a plain view
// that the PDFView stand-in attaches to itself. Called members only.
package com.github.barteksc.pdfviewer.scroll

import android.content.Context
import android.widget.RelativeLayout
import com.github.barteksc.pdfviewer.PDFView

class DefaultScrollHandle(context: Context) : RelativeLayout(context), ScrollHandle {
    override fun setupLayout(pdfView: PDFView) {
        if (parent == null) pdfView.addView(this)
    }
}
