package app.reports

import app.mvp.GeoFencesController

/**
 * Links a picked item to a template, or picks a report by name.
 */
interface ItemsPresenter : GeoFencesController<ItemsView> {
    fun onItemSelected(template: ReportTemplate, model: ItemModel)
    fun onReportSelected(template: String, resourceId: Int)
}
