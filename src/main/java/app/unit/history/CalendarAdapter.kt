/*
 * Shows the day strip of the unit history as centred text cells built in code, one per
 * CalendarDate. The owner fills it with setDates and marks a day with setSelected or
 * selectPosition, which rebinds every cell and scrolls the strip to that day. The owner turns
 * setLoading on while a day loads, and a tap passes the cell's entry to the listener only while
 * loading is off. Selection is kept as an offset rather than a position, so it still applies after
 * a new list of dates.
 */
package app.unit.history

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.twotrack.twotrackgpstracking.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The horizontal strip of days. The selected day is highlighted and centred; taps are ignored
 * while [setLoading] is on.
 */
class CalendarAdapter(
    private val recyclerView: RecyclerView,
    private val listener: CalendarDateListener
) : RecyclerView.Adapter<CalendarAdapter.DateViewHolder>() {

    private var dates: List<CalendarDate> = emptyList()
    /**
     * Offset of the highlighted entry, compared with each entry's offset in bind. It starts at 0,
     * which is today.
     */
    private var selectedOffset: Int = 0
    private var loading = false

    fun setDates(dates: List<CalendarDate>) {
        this.dates = dates
        notifyDataSetChanged()
    }

    fun setSelected(offset: Int) {
        selectedOffset = offset
        notifyDataSetChanged()
        // When no entry has that offset, nothing scrolls, but the highlight still follows the
        // offset.
        val position = dates.indexOfFirst { it.offset == offset }
        if (position >= 0) recyclerView.smoothScrollToPosition(position)
    }

    /** Selects the entry at [position] in the list (e.g. the first one after [setDates]). */
    fun selectPosition(position: Int) {
        dates.getOrNull(position)?.let { setSelected(it.offset) }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun getItemCount(): Int = dates.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val resources = parent.resources
        val textView = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            layoutParams = RecyclerView.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.calendar_element_width),
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                // Half the margin on each side leaves the full margin between neighbouring cells.
                val margin = resources.getDimensionPixelSize(R.dimen.calendar_element_margin) / 2
                leftMargin = margin
                rightMargin = margin
            }
        }
        return DateViewHolder(textView)
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        holder.bind(dates[position])
    }

    inner class DateViewHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView) {
        fun bind(item: CalendarDate) {
            val context = textView.context
            // Period entries and the last two days get fixed labels. Other days show the weekday
            // and date in the entry's zone; the entry's time is in seconds, hence the factor of
            // 1000.
            textView.text = when (item.offset) {
                CalendarDate.LAST_WEEK -> context.getString(R.string.calendar_last_week)
                CalendarDate.LAST_MONTH -> context.getString(R.string.calendar_last_month)
                0 -> context.getString(R.string.calendar_today)
                -1 -> context.getString(R.string.calendar_yesterday)
                else -> SimpleDateFormat("EEE\ndd MMM", Locale.getDefault())
                    .apply { timeZone = item.date.zone }
                    .format(Date(item.date.time * 1000))
            }
            val selected = item.offset == selectedOffset
            textView.isSelected = selected
            textView.setTextColor(context.getColor(if (selected) R.color.reports_accent else R.color.reports_secondary_text))
            textView.setOnClickListener {
                if (!loading) listener.onDateSelected(item)
            }
        }
    }
}
