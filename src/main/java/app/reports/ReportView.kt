/*
 * Lets a presenter hand the report screen a file path to display.
 */
package app.reports

import com.hannesdorfmann.mosby3.mvp.MvpView

interface ReportView : MvpView {
    fun showFilePath(path: String)
}
