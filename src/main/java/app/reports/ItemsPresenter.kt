/*
 * Declares the presenter callbacks for choosing an item with a template and for choosing a report.
 */
package app.reports

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface ItemsPresenter : MvpPresenter<ItemsView> {
    fun onItemSelected(template: TemplateModel?, model: ItemModel?)
    fun onReportSelected(template: String, resourceId: Int)
}
