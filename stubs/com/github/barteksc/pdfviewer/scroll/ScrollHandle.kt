// Stand-in for AndroidPdfViewer's ScrollHandle (not served by any registry). Called members only.
package com.github.barteksc.pdfviewer.scroll

import com.github.barteksc.pdfviewer.PDFView

interface ScrollHandle {
    fun setupLayout(pdfView: PDFView)
}
