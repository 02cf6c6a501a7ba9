/*
 * Screen contract for showing the template list, showing it empty, or hiding it.
 */
package app.reports

import com.hannesdorfmann.mosby3.mvp.MvpView

interface TemplateListView : MvpView {
    fun showTemplates(templates: kotlin.collections.List<app.reports.TemplateModel>)
    fun showEmptyTemplates()
    fun hideTemplates()
}
