/*
 * Declares the presenter contract for the template editor. It covers checking report status,
 * fetching server time for a range, choosing templates and items, and saving a template with its
 * interval, server time, orientation and name. It also covers opening the produced report file,
 * and it receives events as an EventSink.
 */
package app.reports

import app.alert.EventSink
import com.jalberix.wialon.domain.entities.ServerTime
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface TemplateEditorPresenter : MvpPresenter<TemplateEditorView>, EventSink {
    fun checkReportStatus()
    fun onSaveFinished()
    fun onLoadingStarted()
    fun setTitle(title: String)
    fun setSaving(isSaving: Boolean)
    fun getServerTime(from: Long?, to: Long?, canUpgrade: Boolean = false)
    fun onTemplateSelected(template: TemplateModel?)
    fun saveItem(template: TemplateModel, item: ItemModel?, isEdited: Boolean)
    fun saveTemplate(
        reportId: Long,
        itemId: Long?,
        itemName: String,
        template: TemplateModel,
        intervalFrom: Long,
        intervalTo: Long,
        serverTime: ServerTime,
        orientation: String,
        reportName: String
    )
    fun openReportFile(filePath: String)
}
