/*
 * A Conductor screen where the user picks a report template, a target item, a page orientation and
 * a from/to interval in the server's time zone, then asks its presenter to save the template and
 * build the report. Start-up data, either a ReportSettings or a bare list, lands in pendingValues;
 * onResumeLoad or loadPendingData passes its first two entries to presenter.getServerTime once and
 * then clears it. The presenter answers through callbacks such as showServerTime and
 * showTemplateEditor, and pushed picker screens report back through the listener methods. Each
 * selection is copied into the ReportStateHolder view state. The build button is enabled only
 * while both a template and an item are set.
 */
package app.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.alert.ViewStateScreen
import app.menu.MenuHelper
import app.reports.ReportTypePickerDialog.Companion.OrientationType
import app.root.ScreenHost
import app.screen.ScreenHelper
import app.ui.binding.ReportBinding
import app.util.DateTimeFormatter
import utils.ViewUtils
import com.jalberix.wialon.domain.entities.ServerTime
import java.util.Calendar
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import ch.twotrack.twotrackgpstracking.R

/**
 * Implements each picker's listener interface so the pushed dialogs and screens can call back with
 * the chosen template, item, orientation or date.
 */
class ReportFragment(initialData: Any? = null) :
    ViewStateScreen<TemplateEditorView, TemplateEditorPresenter, ReportStateHolder>(),
    TemplateEditorView,
    ScreenHost.Listener,
    TemplatePickerFragment.Listener,
    ObjectPickerFragment.SelectionListener,
    ReportTypePickerDialog.OnTypeSelectedListener,
    TimeDatePickerDialog.OnDateTimeSelectedListener {

    /**
     * Kept so that loadPendingData can rebuild pendingValues from the constructor data each time
     * it runs.
     */
    private val initialData: Any?
    private var reportArgs: ReportSettings? = null
    /**
     * Interval bounds in epoch milliseconds; they stay null until a date is set, and onBuildClick
     * dereferences both with !!.
     */
    private var fromTime: Long? = null
    private var toTime: Long? = null
    private var serverTime: ServerTime? = null
    private var template: TemplateModel? = null
    private var itemType: ItemType? = null
    private var item: ItemModel? = null
    /**
     * Entries 0 and 1 are read as Long? by the getServerTime calls, so any non-null list needs at
     * least two entries.
     */
    private var pendingValues: List<*>? = null
    private lateinit var binding: ReportBinding
    /**
     * Shared by the week and month presets and handed to TimeDatePickerDialog as its starting
     * value; showServerTime sets its zone to the server's.
     */
    private var calendar: Calendar = Calendar.getInstance()

    /**
     * Preset name set by the more menu ("today", "yesterday", "week", "month"); a manual date pick
     * or a build resets it to empty.
     */
    private var reportType: String = ""
    private var orientation: OrientationType = OrientationType.PORTRAIT

    init {
        this.initialData = initialData
    }

    /**
     * Any value that is not a ReportSettings is cast to List<*>?, so another non-null type throws
     * ClassCastException.
     */
    override fun setInitialData(data: Any?) {
        if (data is ReportSettings) {
            this.reportArgs = data
            this.pendingValues = data.unitIds
            this.fromTime = data.fromInMs
            this.toTime = data.toInMs
        } else {
            this.pendingValues = data as List<*>?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        binding = ReportBinding.inflate(inflater, container, false)

        binding.apply {
            moreButton.setOnClickListener { onMoreClick(it) }
            templateButton.setOnClickListener { onTemplateClick(it) }
            orientationButton.setOnClickListener { onOrientationClick(it) }
            itemPickButton.setOnClickListener { onItemPickClick(it) }
            // The handler names differ, but both from-date views end in pickFromDate and both
            // to-date views end in pickToDate.
            fromDateValue.setOnClickListener { onFromDateClick(it) }
            fromDateLabel.setOnClickListener { onFromDateLabelClick(it) }
            toDateLabel.setOnClickListener { onToDateClick(it) }
            toDateValue.setOnClickListener { onToDateLabelClick(it) }
            buildButton.setOnClickListener { onBuildClick(it) }
        }
        ScreenHelper.attach(this, true)
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.dismiss()
    }

    override fun closeScreen() {
        setLoading(false)
    }

    override fun onResumeLoad(isUpdate: Boolean) {
        super.onResumeLoad(isUpdate)
        // The third argument is true only when no start-up data is pending; clearing pendingValues
        // afterwards keeps a later resume from sending the same ids again.
        presenter.getServerTime(pendingValues?.get(0) as Long?, pendingValues?.get(1) as Long?, pendingValues == null)
        pendingValues = null
    }

    override fun showItem(itemModel: ItemModel) {
        itemChanged(itemModel)
    }

    override fun showTemplate(template: TemplateModel) {
        presenter.onTemplateSelected(template)
        onTemplateChanged(template)
    }

    override fun createPresenter(): ReportsPresenter {
        return component.reportsPresenter()
    }

    /**
     * While shown, the progress bar is visible, the build button is disabled and the view state is
     * marked ready; otherwise the state goes back to idle.
     */
    fun setLoading(show: Boolean) {
        ViewUtils.setVisible(show, binding.reportProgressBar)
        setBuildEnabled(!show)
        if (show) getViewState()?.setStateReady() else getViewState()?.setStateIdle()
    }

    override fun createViewState(): ReportStateHolder {
        return ReportStateHolder()
    }

    override fun showError() {
        setLoading(true)
    }

    /**
     * Clears both selections here, in the presenter and in the view state, so isSelectionComplete
     * is false and the build button turns off.
     */
    override fun showEmptyState() {
        if (view == null) return
        presenter.onTemplateSelected(null)
        template = null
        item = null
        setDisableFrameVisible(true)
        setBuildEnabled(isSelectionComplete())
        getViewState()?.setItem(null)
        getViewState()?.setTemplate(null)
        binding.templateName.text = resources?.getString(R.string.not_selected)
        binding.itemName.text = resources?.getString(R.string.not_selected)
    }

    override fun showTitle(reportOrientationValue: String) {
        if (view == null) return
        // Only an exact match of LANDSCAPE's label selects landscape; any other string falls back
        // to portrait.
        val newOrientation = if (reportOrientationValue == OrientationType.LANDSCAPE.label) {
            OrientationType.LANDSCAPE
        } else {
            OrientationType.PORTRAIT
        }
        binding.orientationText.setText(
            if (newOrientation == OrientationType.LANDSCAPE) R.string.reports_orientation_landscape else R.string.reports_orientation_portrait
        )
        orientation = newOrientation
        getViewState()?.setOrientation(newOrientation)
    }

    /**
     * Explicit bounds from start-up data win; otherwise both ends come from the server's current
     * time and are snapped to the whole day. For example, a server time of 14:30 gives
     * 00:00:00.000 to 23:59:59.999 of that day in the server zone.
     */
    override fun showServerTime(time: ServerTime) {
        this.serverTime = time
        calendar.timeZone = time.timeZone
        getViewState()?.setServerTime(this.serverTime!!)
        if (fromTime == null) setFromDate(serverTime!!.timeInMs, false) else setFromDate(fromTime!!, false)
        if (toTime == null) setToDate(serverTime!!.timeInMs, false) else setToDate(toTime!!, false)
    }

    override fun onTypeSelected(currentType: OrientationType) {
        if (view == null) return
        binding.orientationText.setText(
            if (currentType == OrientationType.LANDSCAPE) R.string.reports_orientation_landscape else R.string.reports_orientation_portrait
        )
        orientation = currentType
        getViewState()?.setOrientation(currentType)
        // The presenter's saving flag is true only for portrait.
        presenter.setSaving(currentType == OrientationType.PORTRAIT)
    }

    /**
     * Null arguments leave the matching fields unchanged, so the presenter can restore the
     * selection in part.
     */
    override fun showTemplateEditor(
        template: TemplateModel?, item: ItemModel?, fromTime: Long?, toTime: Long?,
        serverTime: ServerTime?, shouldLoadReport: Boolean, orientation: OrientationType?
    ) {
        if (view == null) return
        if (template != null) {
            this.template = template
            this.itemType = template.itemType
            binding.templateName.text = template.name
            setDisableFrameVisible(false)
        }
        if (item != null) {
            this.item = item
            binding.itemName.text = item.name
            updateItemLabel(item.itemType)
        }
        if (serverTime != null) this.serverTime = serverTime
        if (orientation != null) {
            this.orientation = orientation
            binding.orientationText.setText(
                if (orientation == OrientationType.LANDSCAPE) R.string.reports_orientation_landscape else R.string.reports_orientation_portrait
            )
        }
        // When the screen was opened with ReportSettings, its dates are kept and those from the
        // presenter are ignored.
        if (reportArgs == null) {
            if (fromTime != null) setFromDate(fromTime, true)
            if (toTime != null) setToDate(toTime, true)
        }
        setBuildEnabled(isSelectionComplete())
        presenter.onTemplateSelected(template)
        // A report is requested only when no start-up ids are still waiting, since those ids first
        // trigger their own server-time load.
        if (shouldLoadReport && pendingValues.isNullOrEmpty()) requestReport()
    }

    fun requestReport() {
        setLoading(true)
        presenter.checkReportStatus()
    }

    /**
     * Shows the no-data panel and relabels the button "build again"; the next build click then
     * takes onBuildClick's first branch and hides the panel.
     */
    override fun showLoading() {
        if (view == null) return
        setLoading(false)
        ViewUtils.show(binding.noData)
        binding.buildButton.text = resources!!.getString(R.string.build_report_again)
        setBuildEnabled(true)
    }

    override fun hideLoading() {
        setLoading(false)
        showErrorMessage(resources!!.getString(R.string.access_denied))
    }

    override fun showReportFile(filePath: String) {
        presenter.openReportFile(filePath)
        setLoading(false)
    }

    override fun itemChanged(currentItem: ItemModel, canEdit: Boolean) {
        if (view == null) return
        this.item = currentItem
        binding.itemName.text = currentItem.name
        getViewState()?.setItem(currentItem)
        if (canEdit) presenter.onSaveFinished()
        setBuildEnabled(isSelectionComplete())
    }

    /**
     * Keeps the interval ordered. If to is 10:00 and the user picks 12:00 as from, to moves to
     * 12:00 too. Picker values are kept as picked, with no snap to the day's start or end.
     */
    override fun onDateTimeSelected(isFrom: Boolean, timeInMs: Long) {
        if (isFrom) {
            setFromDate(timeInMs, true)
            if (toTime != null && toTime!! < timeInMs) setToDate(timeInMs, true)
        } else {
            setToDate(timeInMs, true)
        }
        presenter.onLoadingStarted()
    }

    override fun onTemplateChanged(currentTemplate: TemplateModel, isSaved: Boolean) {
        if (view == null) return
        val oldTemplate = this.template
        this.template = currentTemplate
        binding.templateName.text = currentTemplate.name
        getViewState()?.setTemplate(currentTemplate)
        // The item is dropped only when the template really changes and its item type differs, so
        // switching between two unit templates keeps the chosen unit.
        if ((oldTemplate == null || oldTemplate.id != currentTemplate.id) && oldTemplate?.itemType != currentTemplate.itemType) {
            itemType = currentTemplate.itemType
            binding.itemName.text = resources?.getString(R.string.not_selected)
            updateItemLabel(itemType)
            item = null
        }
        setDisableFrameVisible(false)
        setBuildEnabled(isSelectionComplete())
        // Gets the already-reset item (null) whenever the block above ran.
        presenter.saveItem(currentTemplate, item, isSaved)
    }

    override fun openItemTypeSelection(itemType: ItemType) {
        if (view == null) return
        binding.itemName.text = resources?.getString(R.string.not_selected)
        // Item types other than these four throw instead of leaving a stale label.
        val labelRes = when (itemType) {
            ItemType.UNITS -> resources?.getString(R.string.reports_object)
            ItemType.GROUPS -> resources?.getString(R.string.group)
            ItemType.GEOFENCES -> resources?.getString(R.string.geofences)
            ItemType.GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        }
        binding.itemTypeLabel.text = labelRes
    }

    /**
     * Reads initialData on every call, so the constructor data is applied again each time this
     * runs.
     */
    override fun loadPendingData() {
        if (initialData is ReportSettings) {
            pendingValues = (initialData as ReportSettings).unitIds
            fromTime = (initialData as ReportSettings).fromInMs
            toTime = (initialData as ReportSettings).toInMs
        } else {
            pendingValues = initialData as List<*>?
        }
        // Pending ids win unless both are empty; otherwise the selected item's id is used
        presenter.getServerTime(
            if (pendingValues != null && (pendingValues!![0] != null || pendingValues!![1] != null)) pendingValues!![0] as Long? else if (item?.itemIds == null) item?.id else null,
            if (pendingValues != null && (pendingValues!![0] != null || pendingValues!![1] != null)) pendingValues!![1] as Long? else if (item?.itemIds != null) item?.id else null
        )
        pendingValues = null
    }

    private fun setDisableFrameVisible(visible: Boolean) {
        ViewUtils.setVisible(visible, binding.disableFrame)
    }

    /**
     * Both a template and an item must be chosen. Dates are not checked here.
     */
    private fun isSelectionComplete(): Boolean = item != null && template != null

    private fun showMoreMenu() {
        MenuHelper.showPopupMenu(binding.moreButton) { menuItem -> onMoreMenuItemSelected(menuItem) }
    }

    private fun onMoreMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.today -> {
                serverTime?.let {
                    setFromDate(it.timeInMs, false)
                    setToDate(it.timeInMs, false)
                }
                reportType = "today"
            }
            R.id.yesterday -> {
                serverTime?.let {
                    // Steps back 86,400,000 ms from the server time; setFromDate and setToDate
                    // then snap that day to 00:00 and 23:59:59.999.
                    setFromDate(it.timeInMs - (24 * 60 * 60 * 1000L), false)
                    setToDate(it.timeInMs - (24 * 60 * 60 * 1000L), false)
                }
                reportType = "yesterday"
            }
            R.id.week -> {
                calendar.timeZone = serverTime!!.timeZone
                calendar.timeInMillis = serverTime!!.timeInMs
                // Moves to the Monday of the calendar's current week and then back one day to a
                // Sunday, which becomes the end of the range. Which Monday this is depends on the
                // calendar's first day of week. For a Monday-first week and a Wednesday the 10th,
                // the end is Sunday the 7th and the start is Monday the 1st.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                calendar.add(Calendar.DAY_OF_WEEK, -1)
                setToDate(calendar.timeInMillis, false)
                calendar.add(Calendar.DAY_OF_WEEK, -6)
                setFromDate(calendar.timeInMillis, false)
                reportType = "week"
            }
            R.id.month -> {
                calendar.timeZone = serverTime!!.timeZone
                calendar.timeInMillis = serverTime!!.timeInMs
                // Previous month: from server date 15 March, from becomes 1 February 00:00 and to
                // becomes the last day of February (28 or 29) at 23:59:59.999. Going back from 31
                // March clamps to late February before day 1 is set.
                calendar.add(Calendar.MONTH, -1)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                setFromDate(calendar.timeInMillis, false)
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                setToDate(calendar.timeInMillis, false)
                reportType = "month"
            }
        }
        // Called for any menu id. An unknown id sends the current reportType unchanged.
        presenter.setTitle(reportType)
        return true
    }

    private fun onOrientationClick(view: View?) {
        chooseOrientation()
    }

    private fun onItemPickClick(view: View?) {
        showItemPicker()
    }

    private fun onFromDateClick(view: View?) {
        pickFromDate()
    }

    private fun onFromDateLabelClick(view: View?) {
        pickFromDate()
    }

    private fun onToDateClick(view: View?) {
        pickToDate()
    }

    private fun onToDateLabelClick(view: View?) {
        pickToDate()
    }

    /**
     * Acts as two actions: while the no-data panel is visible, a click only resets the panel;
     * otherwise it starts a build once the selection is complete.
     */
    private fun onBuildClick(view: View?) {
        if (binding.noData.visibility == View.VISIBLE) {
            ViewUtils.hide(binding.noData)
            binding.buildButton.text = resources!!.getString(R.string.build_report)
            setBuildEnabled(isSelectionComplete())
        } else if (isSelectionComplete()) {
            setLoading(true)
            // Requires fromTime, toTime and serverTime to be set, since each is dereferenced with
            // !!.
            presenter.saveTemplate(
                item!!.id, item!!.resourceId, item!!.name, template!!, fromTime!!, toTime!!,
                serverTime!!, reportType, orientation.label
            )
            // Cleared so that a later build without a new preset sends an empty type.
            reportType = ""
        }
    }

    private fun onMoreClick(view: View?) {
        showMoreMenu()
    }

    private fun onTemplateClick(view: View?) {
        showTemplatePicker()
    }

    private fun pickFromDate() {
        // Does nothing until a from date exists; the dialog opens at the current fromTime.
        fromTime?.let {
            calendar.timeInMillis = it
            resetDatesForTimeZone(true)
        }
    }

    private fun pickToDate() {
        toTime?.let {
            calendar.timeInMillis = it
            resetDatesForTimeZone(false)
        }
    }

    private fun showItemPicker() {
        // The item and template pickers go on the parent controller's router, while the
        // orientation and date dialogs use this screen's own router.
        parentController?.router?.pushController(
            RouterTransaction.with(ObjectPickerFragment(item, template, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun chooseOrientation() {
        router.pushController(RouterTransaction.with(ReportTypePickerDialog(orientation, this)).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)))
    }

    private fun showTemplatePicker() {
        parentController?.router?.pushController(
            RouterTransaction.with(TemplatePickerFragment(template, item, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun resetDatesForTimeZone(isFrom: Boolean) {
        // A manual pick replaces any preset, so the preset name is cleared.
        reportType = ""
        // Picker limits are shifted by the offset between the device and the server time zone
        val deltaTimeZone = Calendar.getInstance().timeZone.rawOffset - serverTime!!.timeZone.rawOffset
        var min: Long? = null
        var max: Long? = null
        if (isFrom) {
            // The from picker gets an upper limit only when a to date exists, and that limit is
            // the shifted server time rather than toTime.
            if (toTime != null) max = serverTime!!.timeInMs - deltaTimeZone
        } else {
            // The to picker cannot go below the shifted from date or above the shifted current
            // server time.
            if (fromTime != null) min = fromTime!! - deltaTimeZone
            max = serverTime!!.timeInMs - deltaTimeZone
        }
        router.pushController(
            RouterTransaction.with(TimeDatePickerDialog(calendar, isFrom, min, max, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun updateItemLabel(itemType: ItemType?) {
        if (view == null) return
        // Units and groups share one icon, and geofences and geofence groups share another. Any
        // other value, including null, throws.
        when (itemType) {
            ItemType.UNITS -> {
                binding.itemTypeLabel.text = resources?.getString(R.string.reports_object)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_units, null))
            }
            ItemType.GROUPS -> {
                binding.itemTypeLabel.text = resources?.getString(R.string.group)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_units, null))
            }
            ItemType.GEOFENCES -> {
                binding.itemTypeLabel.text = resources?.getString(R.string.geofences)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_geo_menu, null))
            }
            ItemType.GEOFENCES_GROUPS -> {
                binding.itemTypeLabel.text = resources?.getString(R.string.geofences_groups)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_geo_menu, null))
            }
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        }
    }

    private fun setBuildEnabled(enabled: Boolean) {
        if (view == null) return
        binding.buildButton.isEnabled = enabled
        // A disabled button is drawn at half opacity.
        binding.buildButton.alpha = if (enabled) 1.0f else 0.5f
    }

    /**
     * Snaps to the start of the day in the server zone unless the value came from the picker.
     * serverTime and an attached view (for its context) must be present, or the !! calls throw.
     */
    fun setFromDate(timeInMs: Long, isFromPicker: Boolean) {
        Calendar.getInstance(serverTime!!.timeZone).apply {
            this.timeInMillis = timeInMs
            if (!isFromPicker) {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            fromTime = this.timeInMillis
            binding.fromDateValue.text = DateTimeFormatter.formatDateTime(view?.context!!, fromTime!!, serverTime!!.timeZone)
            binding.fromDateLabel.text = " | " + DateTimeFormatter.formatDate(view?.context!!, fromTime!!, serverTime!!.timeZone)
            getViewState()?.setIntervalFrom(fromTime!!)
        }
    }

    /**
     * Mirrors setFromDate, but non-picker values snap to 23:59:59.999 of that day in the server
     * zone.
     */
    fun setToDate(timeInMs: Long, isFromPicker: Boolean) {
        Calendar.getInstance(serverTime!!.timeZone).apply {
            this.timeInMillis = timeInMs
            if (!isFromPicker) {
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }
            toTime = this.timeInMillis
            binding.toDateValue.text = DateTimeFormatter.formatDateTime(view?.context!!, toTime!!, serverTime!!.timeZone)
            binding.toDateLabel.text = " | " + DateTimeFormatter.formatDate(view?.context!!, toTime!!, serverTime!!.timeZone)
            getViewState()?.setIntervalTo(toTime!!)
        }
    }
}
