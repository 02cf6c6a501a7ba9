/*
 * Lists what the template editor screen must render: loading, title, a template or item, server
 * time, a report file path, and error and empty states. It also covers requests to pick an item of
 * a given type and to close itself.
 */
package app.reports

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.ServerTime

interface TemplateEditorView : StatusView {
    fun showLoading()
    fun hideLoading()
    fun showTitle(title: String)
    fun closeScreen()
    fun showTemplate(template: TemplateModel)
    fun showTemplateEditor(
        template: TemplateModel?,
        item: ItemModel?,
        from: Long?,
        to: Long?,
        serverTime: ServerTime?,
        shouldLoadReport: Boolean,
        orientation: ReportTypePickerDialog.Companion.OrientationType?
    )
    fun showServerTime(serverTime: ServerTime)
    fun openItemTypeSelection(itemType: ItemType)
    fun showReportFile(filePath: String)
    fun showError()
    fun showEmptyState()
    fun showItem(item: ItemModel)
}
