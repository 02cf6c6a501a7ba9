/*
 * Lets the user pick a day, start and end times in the server's time zone and a camera for one
 * unit, then asks the presenter to play video for that interval. showServerTime sets the picker
 * calendar's zone and, on its first call, seeds a whole-day range; most date handling
 * force-unwraps serverTime, so it must arrive first. Label taps load startTime or endTime into
 * dateAndTime and open pickers, whose results return through the two onDateTimeSet callbacks.
 * Camera choices return through onCameraSelected, and updateCameraSubtitle keeps selectedCameraId
 * and cameraName matched to the unit's enabled cameras.
 */
package fenbefen

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import app.alert.ViewStateScreen
import databinding.PlaybackTimelineBinding
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.FenbeFenDomain
import model.Unit
import app.util.DateTimeFormatter
import utils.ViewUtils
import java.util.Calendar
import app.videosettings.id
import app.videosettings.isEnabled
import app.videosettings.name

class PlaybackTimelineFragment(private var unit: Unit?) :
    ViewStateScreen<FenbeFenView, VideoPlaybackRouter, PlaybackState>(),
    FenbeFenView, DateTimePickerDialogFragment.OnDateTimeSetListener,
    DateTimeDialogFragment.OnDateTimeSetListener,
    CameraSelectDialogFragment.OnCameraSelectedListener {

    private lateinit var binding: PlaybackTimelineBinding

    /**
     * The safe cast gives a null unit when the "unit" entry is missing or is not a Unit.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? Unit)

    /**
     * Writes the unit into args under "unit", the same key the Bundle constructor reads back.
     */
    init {
        args.putParcelable("unit", unit)
    }

    /**
     * Interval bounds in epoch milliseconds; null until showServerTime seeds them, and cleared
     * again by onReset.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null
    /**
     * Set only by showServerTime; every method that unwraps it with !! throws if it is called
     * before that.
     */
    private var serverTime: ServerTime? = null
    /**
     * Calendar handed to the pickers; its zone follows server time, and its millis are loaded from
     * startTime or endTime just before a picker opens.
     */
    private var dateAndTime: Calendar = Calendar.getInstance()
    private var isActive = true
    private var selectedCameraId: Int? = null

    // Имя выбранной камеры.
    private var cameraName: String? = null

    /**
     * Date without time (formatDate with false), joined after the camera name in the title passed
     * to openVideoFile.
     */
    private var dateToShow = ""

    // Copy selected start date to the dateTime selector.
    private fun applyStartFromPicker() {
        // Does nothing while startTime is null; otherwise the day picker opens positioned on the
        // start.
        startTime?.let {
            dateAndTime.timeInMillis = it
            notifyStartChanged()
        }
    }

    // Copy selected start date to the dateTime selector.
    private fun selectStartDay() {
        startTime?.let {
            dateAndTime.timeInMillis = it
            notifyRangeChanged(true)
        }
    }

    // Copy selected end date to the dateTime selector.
    private fun selectEndDay() {
        endTime?.let {
            dateAndTime.timeInMillis = it
            notifyRangeChanged(false)
        }
    }

    override fun createPresenter(): VideoPlaybackRouter {
        return component.videoPlaybackRouter()
    }

    override fun createViewState(): PlaybackState {
        return PlaybackState()
    }

    override fun onCameraSelected(cameraId: Int, cameraName: String) {
        selectedCameraId = cameraId
        // Сохраняем имя камеры.
        this.cameraName = cameraName
        // force=true shows the new name directly, without checking it against the enabled camera
        // list.
        view?.let { updateCameraSubtitle(true, it) }
    }

    override fun onDateTimeSet(date: Long) {
        setSelectedDay(date)
    }

    override fun showTimeline(fenbeFen: FenbeFenDomain) {
        setLoading(false)
        setControlsEnabled(true)
        // Needs unit and selectedCameraId to be non-null; with cameraName "Front", the title is
        // "Front, " followed by dateToShow.
        presenter.openVideoFile(fenbeFen, unit!!.id, selectedCameraId!!, cameraName + ", " + dateToShow)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = PlaybackTimelineBinding.inflate(inflater, container, false)

        // Day selector.
        binding.dateText.setOnClickListener { applyStartFromPicker() }
        // Start selector.
        binding.startLabel.setOnClickListener { selectStartDay() }
        // Start text.
        binding.startText.setOnClickListener { selectStartDay() }
        // End text.
        binding.endText.setOnClickListener { selectEndDay() }
        // End selector.
        binding.endLabel.setOnClickListener { selectEndDay() }

        // Request video for the chosen interval, capped at server time.
        binding.showButton.setOnClickListener {
            setControlsEnabled(false)
            setLoading(true)
            // These locals shadow the fields, so the cap changes only the request and not the
            // stored endTime: with endTime 18:00 and server time 15:30, the request ends at 15:30.
            var endTime = endTime!!
            val serverTime = serverTime!!
            if (endTime > serverTime.timeInMs)
                endTime = serverTime.timeInMs

            presenter.openVideoPlayer(unit!!, startTime!!, endTime, selectedCameraId!!)
        }

        // Camera select.
        binding.cameraSelector.setOnClickListener {
            // Passing this as the listener routes the result to onCameraSelected.
            presenter.openCamera(unit!!.videoSettings!!, selectedCameraId!!,this)
        }

        setControlsEnabled(true)
        // With force=false, the first enabled camera is chosen when no valid camera is selected
        // yet.
        updateCameraSubtitle(false, binding.root)

        // Applies the system window insets as top and bottom margins and returns them consumed so
        // they are not passed on.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val layoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
            val bottomInset = insets.systemWindowInsetBottom
            layoutParams.bottomMargin = bottomInset
            layoutParams.topMargin = insets.systemWindowInsetTop
            insets.consumeSystemWindowInsets()
        }
        return binding.root
    }

    /**
     * Moves start and end onto the given day while keeping their times of day, all in the server
     * zone: a start at 08:15 on the 3rd becomes 08:15 on the 10th when the 10th is chosen. Needs
     * serverTime and an attached view.
     */
    fun setSelectedDay(date: Long) {
        val serverTime = serverTime!!
        val newDate: Calendar = Calendar.getInstance(serverTime.timeZone)
        newDate.timeInMillis = date
        dateToShow =
            DateTimeFormatter.formatDate(view?.context!!, newDate.timeInMillis, serverTime.timeZone, false)
        view?.run {
            val dateString =
                DateTimeFormatter.formatDate(context, newDate.timeInMillis, serverTime.timeZone)
            binding.dateText.text = dateString

            // Sync day only of start time.
            if (startTime != null) {
                val checkStartTime = Calendar.getInstance(serverTime.timeZone)
                checkStartTime.timeInMillis = startTime!!
                // Setting YEAR and then DAY_OF_YEAR copies only the calendar day; hour, minute,
                // second and millisecond stay as they were.
                checkStartTime[Calendar.YEAR] = newDate[Calendar.YEAR]
                checkStartTime[Calendar.DAY_OF_YEAR] = newDate[Calendar.DAY_OF_YEAR]
                startTime = checkStartTime.timeInMillis
            }

            // Sync day only of end time.
            if (null != endTime) {
                val endDate = Calendar.getInstance(serverTime.timeZone)
                endDate.timeInMillis = endTime!!
                endDate[Calendar.YEAR] = newDate[Calendar.YEAR]
                endDate[Calendar.DAY_OF_YEAR] = newDate[Calendar.DAY_OF_YEAR]
                endTime = endDate.timeInMillis
            }
        }
    }

    /**
     * With lockTime false, the time is cut to 00:00:00.000 of that day in the server zone; with
     * true the exact instant is kept. The label shows only the time of day.
     */
    fun updateStart(date: Long, lockTime: Boolean) {
        val serverTime = serverTime!!
        val newDate: Calendar = Calendar.getInstance(serverTime.timeZone)
        newDate.timeInMillis = date
        if (!lockTime) {
            newDate[Calendar.HOUR_OF_DAY] = 0
            newDate[Calendar.MINUTE] = 0
            newDate[Calendar.SECOND] = 0
            newDate[Calendar.MILLISECOND] = 0
        }
        startTime = newDate.timeInMillis
        view?.run {
            binding.startText.text =
                "  |  " + DateTimeFormatter.formatTime(context, startTime!!, serverTime.timeZone)
        }
    }

    /**
     * With lockTime false, the time is pushed to 23:59:59.999 of that day, so a seeded range
     * covers the whole day.
     */
    fun updateEnd(date: Long, lockTime: Boolean) {
        val serverTime = serverTime!!
        val newDate: Calendar = Calendar.getInstance(serverTime.timeZone)
        newDate.timeInMillis = date
        if (!lockTime) {
            newDate[Calendar.HOUR_OF_DAY] = 23
            newDate[Calendar.MINUTE] = 59
            newDate[Calendar.SECOND] = 59
            newDate[Calendar.MILLISECOND] = 999
        }
        endTime = newDate.timeInMillis
        view?.run {
            binding.endText.text =
                "  |  " + DateTimeFormatter.formatTime(context, endTime!!, serverTime.timeZone)
        }
    }

    /**
     * Clearing the bounds lets the next showServerTime seed them afresh.
     */
    override fun onReset(needReload: Boolean) {
        startTime = null
        endTime = null
        presenter.goBack()
    }

    /**
     * A picked start later than the current end drags the end to the same instant, so with end
     * 10:00 and start 11:00 both become 11:00. A picked end is stored as given, without a check
     * against start.
     */
    override fun onDateTimeSet(start: Boolean, date: Long) {
        if (start) {
            updateStart(date, true)
            if (null != endTime && endTime!! < date) {
                updateEnd(date, true)
            }
        } else {
            updateEnd(date, true)
        }
    }

    private fun notifyStartChanged() {
        // The offset is the device raw offset minus the server raw offset, so DST is ignored. With
        // the device at UTC+3 and the server at UTC+1, the picker limit is server time minus 2 h.
        val timeZoneOffsetDiff = Calendar.getInstance().timeZone.rawOffset - serverTime!!.timeZone.rawOffset
        presenter.openDatePicker(dateAndTime, serverTime!!.timeInMs - timeZoneOffsetDiff, this)
    }

    /**
     * The start picker gets only an upper bound (shifted server time), and only when an end
     * exists. The end picker gets the shifted start as its lower bound and shifted server time as
     * its upper bound, but only when a start exists; otherwise both bounds stay null.
     */
    private fun notifyRangeChanged(isStartTime: Boolean) {
        val timeZoneOffsetDiff = Calendar.getInstance().timeZone.rawOffset - serverTime!!.timeZone.rawOffset
        // These locals shadow the fields, so the fields must be read through this.
        var startTime: Long? = null
        var endTime: Long? = null
        if (isStartTime) {
            if (null != this.endTime) {
                endTime = serverTime!!.timeInMs - timeZoneOffsetDiff
            }
        } else if (null != this.startTime) {
            startTime = this.startTime!! - timeZoneOffsetDiff
            endTime = serverTime!!.timeInMs - timeZoneOffsetDiff
        }

        presenter.openDateTimePicker(dateAndTime, isStartTime, startTime, endTime, this)
    }

    /**
     * The picker calendar adopts the server zone on every call, but the range is seeded only while
     * a bound is null, so a range the user already chose survives later updates.
     */
    override fun showServerTime(time: ServerTime) {
        this.serverTime = time
        dateAndTime.timeZone = time.timeZone
        if (startTime == null) {
            updateStart(time.timeInMs, false)
            setSelectedDay(time.timeInMs)
        }

        if (null == endTime) {
            updateEnd(time.timeInMs, false)
        }
    }

    override fun reloadData() {
        presenter.goBack()
    }

    fun closeScreen() {
        presenter.finishScreen()
    }

    /**
     * Half alpha marks the show button as disabled; nothing happens without a view.
     */
    override fun setControlsEnabled(enabled: Boolean) {
        view?.run {
            binding.showButton.isEnabled = enabled
            binding.showButton.alpha = if (enabled) 1.0f else 0.5f
        }
    }

    /**
     * Besides hiding progress and re-enabling controls, shows the interval-load error text, or an
     * empty message when resources are unavailable.
     */
    override fun hideLoading() {
        setLoading(false)
        setControlsEnabled(true)
        showMessage(resources?.getString(R.string.error_playback_load_interval) ?: "")
    }

    override fun setLoading(show: Boolean) {
        view ?: return
        if (show) {
            ViewUtils.show(binding.progressFrame)
        } else {
            ViewUtils.hide(binding.progressFrame)
        }
    }

    /**
     * Acts only for show=true while attached to an activity. With no enabled camera, controls stay
     * disabled, the progress frame is visible and the spinner is gone; otherwise the frame is gone
     * and the spinner is visible.
     */
    override fun setBlockScreenEnabled(show: Boolean) {
        activity ?: return
        if (show) {
            val cameraList = unit?.videoSettings?.cameras?.filter { it.isEnabled } ?: emptyList()
            val noCameras = cameraList.isEmpty()
            setControlsEnabled(!noCameras)
            view?.run {
                binding.progressFrame.visibility = if (noCameras) View.VISIBLE else View.GONE
                binding.progress.visibility = if (!noCameras) View.VISIBLE else View.GONE
                updateCameraSubtitle(force = false, root = binding.root)
            }
        }
    }

    // Обновить отображение выбранной камеры в панели.
    private fun updateCameraSubtitle(force: Boolean, root: View) {
        if (force) {
            binding.cameraSelector.setSubtitle(cameraName.labelFor())
            return
        }
        val cameraList = unit?.videoSettings?.cameras?.filter { it.isEnabled } ?: emptyList()
        if (cameraList.isEmpty()) {
            selectedCameraId = null
            cameraName = null
            binding.cameraSelector.setSubtitle("")
            return
        }

        val selected = cameraList.firstOrNull { it.id == selectedCameraId }
        if (selected == null) {
            // The id must be set before labelFor runs on the next line, because the fallback label
            // uses selectedCameraId.
            selectedCameraId = cameraList.first().id
            cameraName = cameraList.first().name.labelFor()
            // Показываем имя камеры.
            binding.cameraSelector.setSubtitle(cameraName.labelFor())
            return
        }

        // Показываем имя камеры.
        val title = selected.name.labelFor()
        if (cameraName != title) {
            cameraName = title
            // Показываем имя камеры.
            binding.cameraSelector.setSubtitle(cameraName)
        }
    }

    // Вернуть имя камеры или заглушку с номером камеры.
    private fun String?.labelFor(): String? {
        // The fallback text uses the current selectedCameraId, so with id 3 it is the cam string
        // followed by " 3".
        if (this.isNullOrBlank()) return activity?.getString(R.string.cam) + " " + selectedCameraId
        return this
    }

    override fun hideDialog() {
        // Both supertypes declare hideDialog; this picks the FenbeFenView one.
        super<FenbeFenView>.hideDialog()
    }

    /**
     * Calls the FenbeFenView implementation explicitly, in the same way as hideDialog.
     */
    override fun setDarkModeEnabled(enabled: Boolean) {
        super<FenbeFenView>.setDarkModeEnabled(enabled)
    }

    companion object
}
