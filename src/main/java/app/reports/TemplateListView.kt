package app.reports

import go.GeoFencesView

/**
 * Shows report templates, an empty-templates state, or hides the list.
 */
interface TemplateListView : GeoFencesView {
    fun showTemplates(templates: kotlin.collections.List<app.reports.TemplateModel>)
    fun showEmptyTemplates()
    fun hideTemplates()
}
