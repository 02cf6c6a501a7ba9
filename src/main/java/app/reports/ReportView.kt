package app.reports

import app.mvp.MvpView

/**
 * Receives the path of the report file to display.
 */
interface ReportView : MvpView {
    fun showFilePath(path: String)
}
