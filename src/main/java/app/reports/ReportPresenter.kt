package app.reports

import app.mvp.GeoFencesController
import app.alert.EventSink

/**
 * openFile takes the path of the report currently shown.
 */
interface ReportPresenter : GeoFencesController<ReportView>, EventSink {
    fun openFile(filePath: String)
}
