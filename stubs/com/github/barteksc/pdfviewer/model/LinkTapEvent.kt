// Stand-in for AndroidPdfViewer's LinkTapEvent (not served by any registry). Called members only.
package com.github.barteksc.pdfviewer.model

import com.shockwave.pdfium.PdfDocument

class LinkTapEvent(val link: PdfDocument.Link)
