package app.reports

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TimePicker
import androidx.transition.TransitionManager
import androidx.transition.c_2
import app.alert.AlertEvent
import app.ui.binding.DateTimePickerBinding
import app.util.DateTimeFormatter
import app.util.showView
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity
import java.util.Calendar
import m6.d_2

class TimeDatePickerDialog<T> :
    d_2 where T : d_2, T : TimeDatePickerDialog.OnDateTimeSelectedListener {

    private lateinit var binding: DateTimePickerBinding
    private var showingTime = true
    private var isFrom = false
    private var dateTime: Calendar
    private var minTime: Long? = null
    private var maxTime: Long? = null

    constructor(dateTime: Calendar, isFrom: Boolean, minTime: Long?, maxTime: Long?, listener: T) : super() {
        this.isFrom = isFrom
        this.dateTime = dateTime
        this.minTime = minTime
        this.maxTime = maxTime
        // Null bounds are left out of the bundle; the Bundle constructor turns an absent key back
        // into null.
        c4().putSerializable(".date_time", dateTime)
        c4().putBoolean(".is_from", isFrom)
        if (minTime != null) {
            c4().putLong(".min_time", minTime)
        }
        if (maxTime != null) {
            c4().putLong(".max_time", maxTime)
        }
        p5(listener)
    }

    constructor(args: Bundle) : super(args) {
        dateTime = args.getSerializable(".date_time") as Calendar
        isFrom = args.getBoolean(".is_from")
        // -1 marks a bound that was not set
        minTime = args.getLong(".min_time", -1)
        // A real bound of exactly -1 ms would also be read back as null.
        if (minTime == -1L) minTime = null
        maxTime = args.getLong(".max_time", -1)
        if (maxTime == -1L) maxTime = null
    }

    private fun onCancelClick(v: View) {
        q4().N(this)
    }

    private fun onCloseClick(v: View) {
        q4().N(this)
    }

    private fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
        var doAssign = true
        // On the day of the lower bound, snap the picker back to the bound's time
        minTime?.also {
            val min = Calendar.getInstance()
            min.timeInMillis = it
            val minHour = min.get(Calendar.HOUR_OF_DAY)
            val minMinute = min.get(Calendar.MINUTE)
            // Only day of month and hour are compared. For a 10:30 bound, picking 09:45 snaps back
            // to 10:30, but 10:15 is kept. The same day number in another month also snaps.
            if ((min.get(Calendar.DAY_OF_MONTH) ==
                        dateTime.get(Calendar.DAY_OF_MONTH)) &&
                (hourOfDay < minHour)
            ) {
                binding.timePicker.hour = minHour
                binding.timePicker.minute = minMinute
                doAssign = false
            }
        }
        if (doAssign) {
            dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
            dateTime.set(Calendar.MINUTE, minute)
            // End times get second 59 to cover the whole minute; start times get 0. Milliseconds
            // are left unchanged.
            dateTime.set(Calendar.SECOND, if (!isFrom) 59 else 0)
        }
    }

    private fun onDateChanged(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        // Only the date fields change; the time of day is kept. The month is zero-based, as
        // Calendar.MONTH expects.
        dateTime.set(Calendar.YEAR, year)
        dateTime.set(Calendar.MONTH, month)
        dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
    }

    private fun onToggleClick(v: View) {
        showingTime = !showingTime
        // Each picker gets its own 300 ms transition, and both start on the same container.
        val timeTransition = c_2()
        timeTransition.setDuration(300)
        timeTransition.addTarget(R.id.timePicker)
        TransitionManager.beginDelayedTransition(binding.container, timeTransition)
        showingTime.also { showView(it.not(), binding.timePicker) }

        val dateTransition = c_2()
        dateTransition.setDuration(300)
        dateTransition.addTarget(R.id.datePicker)
        TransitionManager.beginDelayedTransition(binding.container, dateTransition)
        showView(showingTime, binding.datePicker)

        // The header text alternates between the two formats as the view toggles.
        if (showingTime) {
            binding.dateTimeText.text =
                DateTimeFormatter.formatDefault(binding.root.context, dateTime.timeInMillis, dateTime.timeZone)
        } else {
            binding.dateTimeText.text =
                DateTimeFormatter.formatAlternate(binding.root.context, dateTime.timeInMillis, dateTime.timeZone)
        }
    }

    private fun onConfirmClick(v: View) {
        val activity = a4()
        // The event goes out only under MainActivity with a non-null shared. The listener callback
        // runs either way with the same timestamp.
        if (activity is MainActivity) {
            activity.shared?.dispatch(
                OnDateTimeChangedEvent(
                    isFrom,
                    dateTime.timeInMillis
                )
            )
        }
        val listener = r4()
        if (listener is OnDateTimeSelectedListener) {
            listener.onDateTimeSelected(isFrom, dateTime.timeInMillis)
        }
        q4().N(this)
    }

    override fun M4(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = DateTimePickerBinding.inflate(inflater, container, false)
        binding.dateTimeText.text = DateTimeFormatter.formatDefault(
            binding.root.context,
            dateTime.timeInMillis,
            dateTime.timeZone
        )
        binding.confirmButton.setOnClickListener(::onConfirmClick)
        binding.cancelButton.setOnClickListener(::onCancelClick)
        binding.closeButton.setOnClickListener(::onCloseClick)
        // These bounds limit the calendar dates only. The time of day is checked against minTime
        // in onTimeChanged.
        maxTime?.also { binding.datePicker.maxDate = it }
        minTime?.also { binding.datePicker.minDate = it }
        binding.label.text = if (isFrom) p4()!!.getString(R.string.start_of_interval)
        else p4()!!.getString(R.string.end_of_interval)

        binding.timePicker.hour = dateTime.get(Calendar.HOUR_OF_DAY)
        binding.timePicker.minute = dateTime.get(Calendar.MINUTE)
        // The picker follows the device 12/24-hour setting. The stored value is always
        // HOUR_OF_DAY.
        binding.timePicker.is24HourView = DateFormat.is24HourFormat(binding.root.context)
        binding.timePicker.setOnTimeChangedListener(::onTimeChanged)

        // The calendar view works in the device time zone, so shift by the zone difference
        val displayOffset: Int = Calendar.getInstance().timeZone.rawOffset - dateTime.timeZone.rawOffset
        // Example: device at +2h and dateTime at UTC gives an offset of 7,200,000 ms subtracted.
        // rawOffset excludes daylight saving time.
        binding.datePicker.date = dateTime.timeInMillis - displayOffset
        binding.datePicker.setOnDateChangeListener(::onDateChanged)
        binding.dateTimeText.setOnClickListener(::onToggleClick)
        return binding.root
    }

    override fun P4(view: View) {
        super.P4(view)
    }

    companion object

    interface OnDateTimeSelectedListener {
        /**
         * unixtimeInMs is dateTime.timeInMillis when confirmed.
         */
        fun onDateTimeSelected(isFrom: Boolean, unixtimeInMs: Long)
    }

    data class OnDateTimeChangedEvent(val isFrom: Boolean, val dateTime: Long) : AlertEvent
}
