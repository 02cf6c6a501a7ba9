// Stand-in for PdfiumAndroid's PdfDocument (the renderer under AndroidPdfViewer, not served by
// any registry). Only the link type that LinkTapEvent hands out.
package com.shockwave.pdfium

class PdfDocument {
    class Link(val uri: String?)
}
