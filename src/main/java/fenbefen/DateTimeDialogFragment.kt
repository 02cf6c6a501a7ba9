/*
 * Shows a Conductor dialog controller that edits a Calendar with a date picker; the time picker is
 * set up but hidden while showDatePicker stays true. The first constructor stores the calendar and
 * optional upper date limit in the args Bundle, so the Bundle constructor can rebuild the same
 * state when Conductor recreates the controller. Picking a day overwrites the year, month and day
 * of dateTime in place, while its hour and minute keep their starting values. Confirm passes
 * dateTime's epoch millis to the target controller and pops the dialog; cancel and close only pop
 * it.
 */
package fenbefen

import android.content.res.Resources
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.DateTimePickerBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import utils.ViewUtils
import java.util.Calendar

class DateTimeDialogFragment<T> : Controller where T : Controller, T : DateTimeDialogFragment.OnDateTimeSetListener {
    /**
     * The calendar being edited; its millis are what confirm delivers.
     */
    private var dateTime: Calendar
    /**
     * Epoch millis of the latest selectable date; null means the date picker gets no upper bound.
     */
    private var maxTime: Long? = null

    companion object

    private lateinit var binding: DateTimePickerBinding

    /**
     * Picks which picker is visible: true shows the date picker and hides the time picker, false
     * the reverse.
     */
    private var showDatePicker = true

    /**
     * Creates a date/time picker for [dateTime]. The [listener] becomes the target
     * controller and receives the picked time; [maxTime], if set, limits the selectable date.
     */
    constructor(dateTime: Calendar, maxTime: Long?, listener: T) : super() {
        this.dateTime = dateTime
        getArgs().putSerializable(".date_time", this.dateTime)
        // The listener is held as the target controller, which confirm looks up again when it
        // fires.
        setTargetController(listener)

        this.maxTime = maxTime
        // The key is written only for a non-null limit, so the Bundle constructor's containsKey
        // check can tell "no limit" from a real value.
        maxTime?.let {
            getArgs().putLong(".max_time", it)
        }
    }

    constructor(args: Bundle) : super(args) {
        dateTime = args.getSerializable(".date_time") as Calendar
        // getLong would return 0 for a missing key, so without this check an unset limit would
        // become a maxDate at the epoch.
        if (args.containsKey(".max_time")) maxTime = args.getLong(".max_time")
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = DateTimePickerBinding.inflate(inflater, container, false)
        ViewUtils.hide(binding.switchButton)
        binding.confirmButton.setOnClickListener{
            val target = getTargetController()
            // Only a target that implements the interface is notified; the dialog is popped either
            // way.
            if (target is OnDateTimeSetListener) {
                target.onDateTimeSet(dateTime.timeInMillis)
            }
            getRouter().popController(this@DateTimeDialogFragment)
        }

        binding.cancelButton.setOnClickListener(View.OnClickListener { getRouter().popController(this) })

        binding.closeButton.setOnClickListener { getRouter().popController(this) }

        maxTime?.let {
            binding.datePicker.maxDate = it
        }
        val r: Resources = getResources()!!
        binding.dateLabel.text = r.getString(R.string.date)

        binding.timePicker.setHour(dateTime.get(Calendar.HOUR_OF_DAY))
        binding.timePicker.minute = dateTime.get(Calendar.MINUTE)
        binding.timePicker.setIs24HourView(DateFormat.is24HourFormat(binding.root.context))
        binding.timePicker.setOnTimeChangedListener { view, hourOfDay, minute -> }
        // Shift the date so the picker shows the calendar's local day in the device time zone.
        val offset = Calendar.getInstance().getTimeZone().getRawOffset() -
                dateTime.getTimeZone().getRawOffset()
        // Example: with a device raw offset of +7,200,000 ms (UTC+2) and a calendar in UTC (0),
        // offset is 7,200,000 and the picker gets a time two hours earlier; raw offsets leave out
        // daylight saving.
        binding.datePicker.setDate(dateTime.getTimeInMillis() - offset)
        // CalendarView's month is zero-based like Calendar.MONTH, so it is stored without
        // adjustment.
        binding.datePicker.setOnDateChangeListener{ view, year, month, dayOfMonth ->
                                                             dateTime.set(Calendar.YEAR, year)
                                                             dateTime.set(Calendar.MONTH, month)
                                                             dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                                            }
        ViewUtils.setVisible(!showDatePicker, binding.timePicker)
        ViewUtils.setVisible(showDatePicker, binding.datePicker)
        return binding.root
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
    }

    /**
     * Implemented by the target controller; it receives the confirmed time as epoch millis.
     */
    interface OnDateTimeSetListener {
        fun onDateTimeSet(longValue: Long)
    }
}
