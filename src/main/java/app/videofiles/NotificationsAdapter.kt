/*
 * Shows video files in a RecyclerView with optional selection checkboxes, and filters them by a
 * case-insensitive substring of their type. setItems stores the full list, and reruns the Filter
 * if a filter text is active. Filter results replace visibleItems, which binding and the item
 * count read. Checkbox and row taps set isSelected on the shared VideoFile objects, and the
 * selected count over allItems goes to onSelectionChanged. A changed filter text scrolls the list
 * to the top once its results are published.
 */
package app.videofiles

import app.notifications.getNotificationTypeName
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.NotificationType
import databinding.ItemVideoFileBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import model.VideoFile
import app.ui.common.ItemClickListener

class NotificationsAdapter(
    private val recyclerView: RecyclerView,
    private val onItemClickListener: ItemClickListener<VideoFile>,
    private val onSelectionChanged: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<NotificationsAdapter.NotificationHolder>(),
    Filterable {

    var allItems: List<VideoFile> = emptyList()
        private set
    var visibleItems: List<VideoFile> = emptyList()
    var showCheckboxes: Boolean = false
    /**
     * Last constraint given to the filter. setItems reuses it so that new data stays filtered.
     */
    private var filterText: CharSequence? = null
    /**
     * Set only when the constraint differs from the previous one, and cleared after one scroll.
     * Refiltering new data under the same text keeps the scroll position.
     */
    private var scrollPending = false

    inner class NotificationHolder(
        private val binding: ItemVideoFileBinding,
        private val onItemClickListener: ItemClickListener<VideoFile>
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: VideoFile) = with(binding) {
            // The old listener is cleared first; otherwise setting isChecked on a recycled holder
            // would write this state onto the previously bound item.
            checkbox.setOnCheckedChangeListener(null)
            checkbox.isChecked = item.isSelected
            checkbox.visibility = if (showCheckboxes) View.VISIBLE else View.GONE

            checkbox.setOnCheckedChangeListener { _, isChecked ->
                item.isSelected = isChecked
                // Counts over allItems, not visibleItems, so selections hidden by the filter are
                // still included.
                onSelectionChanged?.invoke(allItems.count { it.isSelected })
            }

            root.setOnClickListener {
                onItemClickListener.onItemClick(item, it, 0)
                // In checkbox mode a row tap toggles selection. Setting checkbox.isChecked then
                // fires the listener above, which reports the new count.
                if (showCheckboxes) {
                    val newChecked = !item.isSelected
                    item.isSelected = newChecked
                    checkbox.isChecked = newChecked
                }
            }

            tvGName.text = item.name ?: root.context.getString(R.string.saved_manually)

            val dateZone = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault()).apply {
                // item.time is in seconds and is scaled to milliseconds, so 1_000 becomes
                // 1_000_000. The item's time zone replaces the default only when it is present.
                item.timeZone?.let { timeZone = it }
            }.format(Date(item.time * 1000))
            tvDateTime.text = dateZone

            // A blank, "unknown" or "none" type hides the label. Any other type without a matching
            // NotificationType shows an empty label.
            val isUnknown = item.type.isBlank() || item.type == "unknown" || item.type == "none"
            vsType.visibility = if (isUnknown) View.GONE else View.VISIBLE
            vsType.text = NotificationType.values().find {
                it.type == item.type
            }?.let {
                root.context.getNotificationTypeName(it)
            } ?: ""
        }
    }

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Compared before assignment, so only a new constraint requests a scroll.
            if (filterText != constraint) scrollPending = true
            filterText = constraint
            val results = FilterResults()
            // A null or empty constraint shows every item. Otherwise both sides are lowercased, so
            // "ALA" matches the type "alarm".
            if (constraint.isNullOrEmpty()) {
                results.values = allItems
                results.count = allItems.size
            } else {
                val filter = allItems.filter {
                    it.type.lowercase().contains(constraint.toString().lowercase())
                }
                results.values = filter
                results.count = filter.size
            }
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Runs on the UI thread after performFiltering. It swaps in the list computed there
            // and scrolls at most once per constraint change.
            visibleItems = filterResults.values as List<VideoFile>
            notifyDataSetChanged()
            if (scrollPending) {
                scrollPending = false
                recyclerView.scrollToPosition(0)
            }
        }
    }

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        holder.bind(visibleItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int) = NotificationHolder(
        ItemVideoFileBinding.inflate(LayoutInflater.from(parent.context), parent, false), onItemClickListener
    )

    fun setItems(items: List<VideoFile>) {
        allItems = items
        if (filterText.isNullOrEmpty()) {
            visibleItems = allItems
            notifyDataSetChanged()
        } else {
            // Filtering is asynchronous, so visibleItems keeps the old list until publishResults
            // runs.
            getFilter().filter(filterText)
        }
    }

    override fun getItemCount() = visibleItems.size
    override fun getFilter() = filter
}
