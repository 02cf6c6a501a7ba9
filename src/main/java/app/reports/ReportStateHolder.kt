/*
 * Holds the template editor's choices across recreation: template, item, time interval, server
 * time, orientation, and whether a report is ready to send. Setters fill it while the screen is
 * live. saveInstanceState writes the set values into a Bundle, and restoreInstanceState reads them
 * back. apply then replays everything into showTemplateEditor, with the state flag choosing the
 * value of shouldLoadReport.
 */
package app.reports

import android.os.Bundle
import app.reports.ReportTypePickerDialog.Companion.OrientationType
import com.jalberix.wialon.domain.entities.ServerTime
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class ReportStateHolder : RestorableViewState<TemplateEditorView> {
    companion object {
        /**
         * Prefixing the class name keeps these keys apart from other entries in the same Bundle.
         */
        private val KEY_TEMPLATES = ReportStateHolder::class.java.name + "KeyTemplates"
        private val KEY_OBJECTS = ReportStateHolder::class.java.name + "KeyObjects"
        private val KEY_INTERVAL_FROM = ReportStateHolder::class.java.name + "KeyIntervalFrom"
        private val KEY_INTERVAL_TO = ReportStateHolder::class.java.name + "KeyIntervalTo"
        private val KEY_STATE = ReportStateHolder::class.java.name + "KeyState"
        private val KEY_SERVER_TIME = ReportStateHolder::class.java.name + "KeyServerTime"
        private val KEY_SERVER_TIME_ZONE = ReportStateHolder::class.java.name + "KeyServerTimeZone"
        private val KEY_ORIENTATION = ReportStateHolder::class.java.name + "KeyOrientation"
    }

    private var template: TemplateModel? = null
    private var item: ItemModel? = null
    private var intervalFrom: Long? = null
    private var intervalTo: Long? = null
    private var serverTime: ServerTime? = null
    private var orientation: OrientationType? = null

    // 0 = idle, 1 = ready to send the report
    private var state = 0

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<TemplateEditorView>? {
        if (savedState == null) {
            // Returning null tells the caller that there was nothing to restore.
            return null
        }
        template = savedState.getParcelable(KEY_TEMPLATES)
        item = savedState.getParcelable(KEY_OBJECTS)
        // An interval that was not saved is restored as null, not as getLong's 0.
        intervalFrom = if (savedState.containsKey(KEY_INTERVAL_FROM)) savedState.getLong(KEY_INTERVAL_FROM) else null
        intervalTo = if (savedState.containsKey(KEY_INTERVAL_TO)) savedState.getLong(KEY_INTERVAL_TO) else null
        // A missing state defaults to 0, which is idle.
        state = savedState.getInt(KEY_STATE, 0)

        // ServerTimeModel holds milliseconds while ServerTime is built from seconds here, so a
        // saved time of 90000 restores as 90.
        savedState.getParcelable<ServerTimeModel>(KEY_SERVER_TIME)?.run {
            serverTime = ServerTime(
                time / 1000,
                timeZone
            )
        }

        // A missing orientation stays null, so the screen keeps its own default. An unknown name
        // makes valueOf throw.
        orientation = savedState.getString(KEY_ORIENTATION)?.let { OrientationType.valueOf(it) }

        return this
    }

    override fun saveInstanceState(outState: Bundle) {
        outState.apply {
            putParcelable(KEY_TEMPLATES, template)
            // A null template or item is stored as a null entry, which getParcelable restores as
            // null.
            putParcelable(KEY_OBJECTS, item)

            // Server time is saved only when set, converted to milliseconds through timeInMs.
            serverTime?.let { serverTime ->
                putParcelable(KEY_SERVER_TIME, ServerTimeModel(serverTime.timeInMs, serverTime.timeZone))
            }

            // Intervals are written only when set, which restoreInstanceState detects with
            // containsKey.
            if (intervalFrom != null) {
                putLong(KEY_INTERVAL_FROM, intervalFrom!!)
            }
            if (intervalTo != null) {
                putLong(KEY_INTERVAL_TO, intervalTo!!)
            }
            putInt(KEY_STATE, state)
            orientation?.also {
                // Orientation is stored by its enum name, which restoreInstanceState reads back
                // with valueOf.
                putString(KEY_ORIENTATION, it.name)
            }
        }
    }

    @Suppress("ReturnUnit")
    override fun apply(view: TemplateEditorView?, isLaunched: Boolean) {
        // A state other than 0 or 1 shows nothing, and a null view returns early.
        when (state) {
            0 -> view?.showTemplateEditor(
                template, item,
                intervalFrom, intervalTo,
                serverTime, shouldLoadReport = false,
                orientation = orientation
            ) ?: return

            // The only difference from the idle branch is shouldLoadReport = true.
            1 -> view?.showTemplateEditor(
                template,
                item,
                intervalFrom,
                intervalTo,
                serverTime,
                shouldLoadReport = true,
                orientation = orientation
            ) ?: return
        }
    }

    fun setItem(item: ItemModel?) {
        this.item = item
    }

    fun setTemplate(template: TemplateModel?) {
        this.template = template
    }

    fun setIntervalFrom(from: Long) {
        intervalFrom = from
    }

    fun setIntervalTo(to: Long) {
        intervalTo = to
    }

    fun setServerTime(serverTime: ServerTime) {
        this.serverTime = serverTime
    }

    fun setOrientation(orientation: OrientationType?) {
        this.orientation = orientation
    }

    /**
     * Together with setStateIdle, this flips the flag that apply uses to choose shouldLoadReport.
     */
    fun setStateReady() {
        state = 1
    }

    fun setStateIdle() {
        state = 0
    }
}
