/*
 * Lets the user pick a date and a time of day for either the start or the end of an interval, and
 * passes the result in epoch milliseconds to the target controller. The first constructor writes
 * the values to the args Bundle and the Bundle constructor reads them back, so the controller can
 * be rebuilt with the same state. onCreateView loads dateTime into both pickers, and their change
 * listeners then edit that same Calendar in place. Confirm passes the Calendar's current time to
 * onDateTimeSet and then pops the dialog. A switch button toggles which of the two pickers is
 * enabled.
 */
package fenbefen

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TimePicker
import app.ui.binding.DateTimePickerBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import utils.ViewUtils
import java.util.Calendar

class DateTimePickerDialogFragment<T> : Controller where T : Controller, T : DateTimePickerDialogFragment.OnDateTimeSetListener {
    interface OnDateTimeSetListener {
        fun onDateTimeSet(isStartOfInterval: Boolean, newDateTime: Long)
    }

    /**
     * false enables the time picker and disables the date picker; the switch button flips both.
     */
    private var isHidden = false

    // If two dialogs were opened for choosing start of the interval and end of the interval
    //  isStartOfInterval is used to identify which one of them is opened
    private var isStartOfInterval: Boolean = false
    /**
     * This is the Calendar the caller passed in, or the one read from args. onTimeChanged and
     * onDateChanged change it in place.
     */
    private var dateTime: Calendar

    // Minimum time. Used to limit the minimum selectable time
    private var minTime: Long? = null

    // Maximum time. Used to limit the maximum selectable time
    private var maxTime: Long? = null
    private lateinit var binding: DateTimePickerBinding

    constructor(dateTime: Calendar, isStartOfInterval: Boolean, minTime: Long?, maxTime: Long?, target: T) {
        this.isStartOfInterval = isStartOfInterval
        this.dateTime = dateTime
        this.minTime = minTime
        this.maxTime = maxTime

        args.putSerializable(ARG_DATE_TIME, dateTime)
        args.putBoolean(ARG_IS_FROM, isStartOfInterval)
        minTime?.let { args.putLong(ARG_MIN_TIME, it) }
        maxTime?.let { args.putLong(ARG_MAX_TIME, it) }
        setTargetController(target)
    }

    constructor(args: Bundle) : super(args) {
        // The true set here is overwritten on the next line from args, where getBoolean returns
        // false if the key is absent.
        isStartOfInterval = true
        dateTime = args.getSerializable(ARG_DATE_TIME) as Calendar
        isStartOfInterval = args.getBoolean(ARG_IS_FROM)
        // The first constructor stores a limit only when it is non-null, so the -1 default marks a
        // missing key and is turned back into null.
        minTime = args.getLong(ARG_MIN_TIME, -1)
        if (minTime == -1L) {
            minTime = null
        }
        maxTime = args.getLong(ARG_MAX_TIME, -1)
        if (maxTime == -1L) {
            maxTime = null
        }
    }

    /**
     * minTime is enforced only when dateTime falls on the same calendar day as minTime, and only
     * the hour is compared. With minTime at 14:30, choosing 13:05 on that day resets the picker to
     * 14:30 and leaves dateTime unchanged.
     */
    private fun onTimeChanged(view: TimePicker, hour: Int, minute: Int) {
        var isTimeSet: Boolean = true;
        if (minTime != null) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = minTime!!
            val minHLTH = calendar.get(Calendar.HOUR_OF_DAY)
            val minMLTM = calendar.get(Calendar.MINUTE)

            if (calendar.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == dateTime.get(Calendar.DAY_OF_YEAR)) {
                if (hour < minHLTH) {
                    isTimeSet = false
                    binding.timePicker.hour = minHLTH
                    binding.timePicker.minute = minMLTM
                }
            }
        }
        if (isTimeSet) {
            dateTime.set(Calendar.HOUR_OF_DAY, hour)
            dateTime.set(Calendar.MINUTE, minute)
            // Seconds are set to 0 for a start and 59 for an end, so an end time covers its whole
            // minute. For example, 18:45 becomes 18:45:00 for a start or 18:45:59 for an end.
            dateTime.set(Calendar.SECOND, if (isStartOfInterval) 0 else 59)
        }
    }

    /**
     * CalendarView reports months as 0 to 11, the same range Calendar.MONTH uses, so the value is
     * stored unchanged. The hour and minute already in dateTime are kept.
     */
    private fun onDateChanged(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        dateTime.set(Calendar.YEAR, year)
        dateTime.set(Calendar.MONTH, month)
        dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
    }

    private fun onConfirmClick(view: View) {
        val target = targetController
        if (target is OnDateTimeSetListener) {
            target.onDateTimeSet(isStartOfInterval, dateTime.timeInMillis)
        }
        router.popController(this)
    }

    private fun onCancelClick(view: View) {
        router.popController(this)
    }

    private fun onBackClick(view: View) {
        router.popController(this)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?,
    ): View {
        binding = DateTimePickerBinding.inflate(inflater, container, false)
        ViewUtils.styleButton(binding.switchButton)

        binding.confirmButton.setOnClickListener { v -> this.onConfirmClick(v) }
        binding.cancelButton.setOnClickListener { v -> this.onCancelClick(v) }
        binding.backButton.setOnClickListener { v -> this.onBackClick(v) }
        binding.switchButton.setOnClickListener {
            isHidden = !isHidden
            ViewUtils.setEnabledViews(!isHidden, binding.timePicker)
            ViewUtils.setEnabledViews(isHidden, binding.datePicker)
        }

        // We set the minimum and maximum time here using minTime and maxTime
        maxTime?.let { binding.datePicker.maxDate = it }
        minTime?.let { binding.datePicker.minDate = it }

        binding.label.text =
            if (isStartOfInterval)
                resources!!.getString(R.string.start_of_interval)
            else
                resources!!.getString(R.string.end_of_interval)

        binding.timePicker.hour = dateTime.get(Calendar.HOUR_OF_DAY)
        binding.timePicker.minute = dateTime.get(Calendar.MINUTE)
        binding.timePicker.setIs24HourView(DateFormat.is24HourFormat(binding.root.context))
        binding.timePicker.setOnTimeChangedListener { v, h, m -> this.onTimeChanged(v, h, m) }

        // CalendarView interprets millis in the device zone, so the difference in raw offsets is
        // subtracted to show dateTime's own calendar day. With the device at UTC+2 and dateTime in
        // UTC, 23:00 on 1 January becomes 21:00 UTC. The view then shows 23:00 on 1 January rather
        // than 01:00 on 2 January. Raw offsets leave daylight saving out.
        val tzOffset = Calendar.getInstance().timeZone.rawOffset - dateTime.timeZone.rawOffset
        binding.datePicker.date = dateTime.timeInMillis - tzOffset
        binding.datePicker.setOnDateChangeListener { v, l, i, i2 -> this.onDateChanged(v, l, i, i2) }

        // Applies the current isHidden value, so a recreated view keeps whichever picker was last
        // enabled.
        ViewUtils.setEnabledViews(!isHidden, binding.timePicker)
        ViewUtils.setEnabledViews(isHidden, binding.datePicker)

        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    companion object {
        /**
         * Keys for the args Bundle, shared by the constructor that writes them and the constructor
         * that reads them.
         */
        private const val ARG_DATE_TIME = ".date_time"
        private const val ARG_IS_FROM = ".is_from"
        private const val ARG_MIN_TIME = ".min_time"
        private const val ARG_MAX_TIME = ".max_time"
    }
}
