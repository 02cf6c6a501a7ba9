/*
 * Declares the presenter for the PDF report screen, adding file sharing to the event sink's
 * tracking calls.
 */
package app.reports

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import app.alert.EventSink

interface ReportPresenter : MvpPresenter<ReportView>, EventSink {
    fun openFile(filePath: String)
}
