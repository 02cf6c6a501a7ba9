/*
 * Shows a Conductor dialog that edits one end of an interval, the start when isFrom is true, as a
 * Calendar. The user can switch between a time picker and a calendar view. The constructor stores
 * the Calendar and the optional bounds in args, and the Bundle constructor reads them back, using
 * -1 to mean no bound. Time changes are held at or after the lower bound on that bound's day,
 * while date changes write year, month and day straight into the same Calendar. Confirm first
 * dispatches an OnDateTimeChangedEvent through MainActivity's shared state, then calls the target
 * listener, then pops the dialog.
 */
package app.reports

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TimePicker
import androidx.transition.TransitionManager
import androidx.transition.Fade
import app.alert.AlertEvent
import app.ui.binding.DateTimePickerBinding
import app.util.DateTimeFormatter
import utils.ViewUtils
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity
import java.util.Calendar
import com.bluelinelabs.conductor.Controller

class TimeDatePickerDialog<T> :
    Controller where T : Controller, T : TimeDatePickerDialog.OnDateTimeSelectedListener {

    private lateinit var binding: DateTimePickerBinding
    /**
     * onToggleClick flips this flag: true shows the calendar view, false shows the time picker.
     */
    private var showingTime = true
    private var isFrom = false
    /**
     * The constructor keeps the caller's Calendar without copying it, so the picker callbacks
     * change that same object.
     */
    private var dateTime: Calendar
    /**
     * Null means no bound. The bound limits the calendar view and, for minTime, also the time
     * snapping.
     */
    private var minTime: Long? = null
    private var maxTime: Long? = null

    constructor(dateTime: Calendar, isFrom: Boolean, minTime: Long?, maxTime: Long?, listener: T) : super() {
        this.isFrom = isFrom
        this.dateTime = dateTime
        this.minTime = minTime
        this.maxTime = maxTime
        // These keys must match the ones read in the Bundle constructor. A bound left null is not
        // written at all.
        args.putSerializable(".date_time", dateTime)
        args.putBoolean(".is_from", isFrom)
        if (minTime != null) {
            args.putLong(".min_time", minTime)
        }
        if (maxTime != null) {
            args.putLong(".max_time", maxTime)
        }
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        dateTime = args.getSerializable(".date_time") as Calendar
        isFrom = args.getBoolean(".is_from")
        // -1 marks a bound that was not set
        minTime = args.getLong(".min_time", -1)
        // A bound stored as exactly -1 ms also reads back as null.
        if (minTime == -1L) minTime = null
        maxTime = args.getLong(".max_time", -1)
        if (maxTime == -1L) maxTime = null
    }

    private fun onCancelClick(v: View) {
        router.popController(this)
    }

    private fun onCloseClick(v: View) {
        router.popController(this)
    }

    private fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
        var doAssign = true
        // On the day of the lower bound, snap the picker back to the bound's time
        minTime?.also {
            val min = Calendar.getInstance()
            min.timeInMillis = it
            val minHour = min.get(Calendar.HOUR_OF_DAY)
            val minMinute = min.get(Calendar.MINUTE)
            // On the bound's own day, a time before the bound (hour, then minute) snaps back to it.
            if ((min.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR) &&
                        min.get(Calendar.DAY_OF_YEAR) == dateTime.get(Calendar.DAY_OF_YEAR)) &&
                (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute))
            ) {
                // Example: the bound is 14:30 on the same day and the user picks 14:10. Hours are
                // equal and 10 < 30, so the picker is reset to 14:30 and dateTime keeps its
                // previous time.
                binding.timePicker.hour = minHour
                binding.timePicker.minute = minMinute
                doAssign = false
            }
        }
        if (doAssign) {
            dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
            dateTime.set(Calendar.MINUTE, minute)
            // The end of the interval gets second 59, so its whole minute is included, and the
            // start gets second 0. For example, an end of 17:45 becomes 17:45:59. Milliseconds are
            // not touched.
            dateTime.set(Calendar.SECOND, if (!isFrom) 59 else 0)
        }
    }

    /**
     * The month is zero-based, as Calendar.MONTH expects. No bound check runs here, so a time
     * already set is not checked again after the day changes.
     */
    private fun onDateChanged(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        dateTime.set(Calendar.YEAR, year)
        dateTime.set(Calendar.MONTH, month)
        dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
    }

    private fun onToggleClick(v: View) {
        showingTime = !showingTime
        val timeTransition = Fade()
        timeTransition.setDuration(300)
        timeTransition.addTarget(R.id.timePicker)
        // Each picker gets its own Fade transition targeting only that view, so both fades run
        // together over 300 ms.
        TransitionManager.beginDelayedTransition(binding.container, timeTransition)
        showingTime.also { ViewUtils.setVisible(it.not(), binding.timePicker) }

        val dateTransition = Fade()
        dateTransition.setDuration(300)
        dateTransition.addTarget(R.id.datePicker)
        TransitionManager.beginDelayedTransition(binding.container, dateTransition)
        ViewUtils.setVisible(showingTime, binding.datePicker)

        // The header text uses the default format while the calendar view is shown and the
        // alternate format while the time picker is shown.
        if (showingTime) {
            binding.dateTimeText.text =
                DateTimeFormatter.formatDefault(binding.root.context, dateTime.timeInMillis, dateTime.timeZone)
        } else {
            binding.dateTimeText.text =
                DateTimeFormatter.formatAlternate(binding.root.context, dateTime.timeInMillis, dateTime.timeZone)
        }
    }

    private fun onConfirmClick(v: View) {
        val activity = activity
        // The event is sent only when the host is MainActivity and its sharedState is not null.
        // The listener below is called either way.
        if (activity is MainActivity) {
            activity.sharedState?.dispatch(
                OnDateTimeChangedEvent(
                    isFrom,
                    dateTime.timeInMillis
                )
            )
        }
        val listener = targetController
        if (listener is OnDateTimeSelectedListener) {
            listener.onDateTimeSelected(isFrom, dateTime.timeInMillis)
        }
        router.popController(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = DateTimePickerBinding.inflate(inflater, container, false)
        binding.dateTimeText.text = DateTimeFormatter.formatDefault(
            binding.root.context,
            dateTime.timeInMillis,
            dateTime.timeZone
        )
        binding.confirmButton.setOnClickListener(::onConfirmClick)
        binding.cancelButton.setOnClickListener(::onCancelClick)
        binding.closeButton.setOnClickListener(::onCloseClick)
        maxTime?.also { binding.datePicker.maxDate = it }
        minTime?.also { binding.datePicker.minDate = it }
        binding.label.text = if (isFrom) resources!!.getString(R.string.start_of_interval)
        else resources!!.getString(R.string.end_of_interval)

        // The picker is set up before its listener is attached, so these assignments skip the
        // snapping and do not change dateTime.
        binding.timePicker.hour = dateTime.get(Calendar.HOUR_OF_DAY)
        binding.timePicker.minute = dateTime.get(Calendar.MINUTE)
        binding.timePicker.setIs24HourView(DateFormat.is24HourFormat(binding.root.context))
        binding.timePicker.setOnTimeChangedListener(::onTimeChanged)

        // The calendar view works in the device time zone, so shift by the zone difference
        val displayOffset: Int = Calendar.getInstance().timeZone.rawOffset - dateTime.timeZone.rawOffset
        // Example: the device zone is +1 h and dateTime's zone is UTC. displayOffset is 3,600,000,
        // so the view is shown one hour earlier. rawOffset ignores daylight saving.
        binding.datePicker.date = dateTime.timeInMillis - displayOffset
        binding.datePicker.setOnDateChangeListener(::onDateChanged)
        binding.dateTimeText.setOnClickListener(::onToggleClick)
        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    companion object

    interface OnDateTimeSelectedListener {
        /**
         * unixtimeInMs is dateTime.timeInMillis, with the picked date, time and seconds.
         */
        fun onDateTimeSelected(isFrom: Boolean, unixtimeInMs: Long)
    }

    /**
     * Carries the same two values that are passed to onDateTimeSelected.
     */
    data class OnDateTimeChangedEvent(val isFrom: Boolean, val dateTime: Long) : AlertEvent
}
