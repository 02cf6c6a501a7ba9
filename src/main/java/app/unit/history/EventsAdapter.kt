/*
 * Builds the history rows in code, a title and a subtitle stacked in a LinearLayout, and binds
 * them from a copy of the list given to setItems. Selection is a single row position. selectItem
 * sets it directly, selectSpeeding maps a trip and an index to a speeding row through
 * speedingPositions, and setItems and invalidate clear it; each change rebinds all rows. The
 * long-tap listener receives the enclosing trip, its position and the same index, so the owner can
 * pass them back to selectSpeeding.
 */
package app.unit.history

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.event.EventType
import app.ui.common.ItemClickListener
import app.ui.common.OnItemLongClickListener
import app.ui.common.px
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.UnitEvent
import java.text.DateFormat
import java.util.Date

/**
 * The unit history rows: one row per event, its view type being the event type. A tap reports
 * the row; a long tap on a speeding reports it with the trip above it and its index among that
 * trip's speedings. The selected row (or speeding) is highlighted.
 */
class EventsAdapter(private val recyclerView: RecyclerView) : RecyclerView.Adapter<EventsAdapter.EventViewHolder>() {

    private var items: List<UnitEvent> = emptyList()
    private var itemClickListener: ItemClickListener<UnitEvent>? = null
    private var itemLongClickListener: OnItemLongClickListener<UnitEvent>? = null
    private var selectedPosition: Int? = null

    fun setItems(items: List<UnitEvent>) {
        // Copying the list means later changes to the caller's list do not reach the adapter
        // between notifications.
        this.items = ArrayList(items)
        selectedPosition = null
        notifyDataSetChanged()
    }

    /** Rebinds the rows, e.g. after addresses arrived. */
    fun refresh() {
        notifyItemRangeChanged(0, items.size)
    }

    /** Drops the selection and rebinds everything. */
    fun invalidate() {
        selectedPosition = null
        notifyDataSetChanged()
    }

    fun selectItem(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    /** Selects the [localPosition]-th speeding of the trip at [globalPosition]. */
    fun selectSpeeding(globalPosition: Int, localPosition: Int) {
        // An index outside the trip's speedings falls back to the trip row itself. For example,
        // with a trip at 3 and speedings at 4 and 5, index 1 selects 5 and index 2 selects 3.
        selectedPosition = speedingPositions(globalPosition).getOrNull(localPosition) ?: globalPosition
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: ItemClickListener<UnitEvent>) {
        itemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener<UnitEvent>) {
        itemLongClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    /**
     * The event type doubles as the view type, so divider and total rows get their own holders
     * with a bold title.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val context = parent.context
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            // px rounds dp to the nearest pixel, so at a density of 2.75 a height of 48 becomes
            // 132.
            minimumHeight = 48f.px
            setPadding(16f.px, 4f.px, 16f.px, 4f.px)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val title = TextView(context)
        val subtitle = TextView(context).apply { setTextColor(context.getColor(R.color.reports_secondary_text)) }
        row.addView(title)
        row.addView(subtitle)
        if (viewType == EventType.EVENT_DIVIDER.type || viewType == EventType.TOTAL.type) {
            title.setTypeface(title.typeface, Typeface.BOLD)
        }
        return EventViewHolder(row, title, subtitle)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    /** Positions of the speedings that follow the trip at [tripPosition], up to the next trip. */
    private fun speedingPositions(tripPosition: Int): List<Int> {
        val result = ArrayList<Int>()
        // The scan stops at the first row that is neither a speeding nor UNKNOWN, so a trip,
        // parking or divider ends the list, while UNKNOWN rows are skipped over.
        for (i in tripPosition + 1 until items.size) {
            val type = EventType.fromType(items[i].type)
            if (type == EventType.SPEEDING) result.add(i) else if (type != EventType.UNKNOWN) break
        }
        return result
    }

    inner class EventViewHolder(
        private val row: LinearLayout,
        private val title: TextView,
        private val subtitle: TextView
    ) : RecyclerView.ViewHolder(row) {

        fun bind(event: UnitEvent, position: Int) {
            val context = row.context
            val type = EventType.fromType(event.type)
            // A zero time counts as absent. The interval may therefore hold two times joined by a
            // dash, one time, or nothing.
            val from = event.from?.timeMs?.takeIf { it != 0L }
            val to = event.to?.timeMs?.takeIf { it != 0L }
            val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
            val interval = listOfNotNull(from, to).joinToString(" - ") { timeFormat.format(Date(it)) }
            title.text = when (type) {
                // Dividers show the day as a date, using currentDay before the start time, and an
                // empty title when both are missing.
                EventType.EVENT_DIVIDER -> (event.currentDay ?: from)?.let { DateFormat.getDateInstance().format(Date(it)) }.orEmpty()
                EventType.TRIP -> context.getString(R.string.history_trip)
                EventType.PARKING -> context.getString(R.string.history_parking)
                EventType.SPEEDING -> context.getString(R.string.history_speeding)
                EventType.FUELING -> context.getString(R.string.history_fueling)
                EventType.THEFT -> context.getString(R.string.history_theft)
                EventType.TOTAL, EventType.TOTAL_IGNITION, EventType.TOTAL_REGISTERED_EVENT -> context.getString(R.string.history_total)
                EventType.UNKNOWN -> event.text ?: context.getString(R.string.history_no_events)
            }
            subtitle.text = listOfNotNull(
                interval.takeIf { it.isNotEmpty() && type != EventType.EVENT_DIVIDER },
                event.distanceWithMetrics,
                event.value,
                event.address
            ).joinToString("  ")
            // Colour 0 is transparent, which clears a highlight left on a recycled row.
            row.setBackgroundColor(
                if (position == selectedPosition) context.getColor(R.color.reports_divider) else 0
            )
            row.setOnClickListener { itemClickListener?.onItemClick(event, row, adapterPosition) }
            row.setOnLongClickListener {
                if (type != EventType.SPEEDING) return@setOnLongClickListener false
                val current = adapterPosition
                // Searches backwards for the nearest trip. A speeding with no trip above it leaves
                // the long tap unconsumed.
                val tripPosition = (current - 1 downTo 0).firstOrNull {
                    EventType.fromType(items[it].type) == EventType.TRIP
                } ?: return@setOnLongClickListener false
                // This is the speeding's index within its trip, as selectSpeeding expects. It is
                // -1 when a row other than a speeding or UNKNOWN lies between the trip and this
                // speeding.
                val localPosition = speedingPositions(tripPosition).indexOf(current)
                itemLongClickListener?.onItemLongClick(items[tripPosition], event, row, tripPosition, localPosition)
                true
            }
        }
    }
}
