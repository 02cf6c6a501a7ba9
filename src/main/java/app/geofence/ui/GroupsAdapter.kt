/*
 * Feeds a list of geofence groups and their geofences into an expandable RecyclerView adapter and
 * narrows the groups by name through a Filter. setItems stores the full list in allItems. With no
 * active filter text it passes the list straight to the base adapter; otherwise it reruns the
 * filter, whose publishResults pushes the matches through notifyItems and reports their count to
 * countListener. The view holders read listener, editable, checkedStates and selectedPosition from
 * this adapter and route user actions through listener. getItemId takes the group id for group
 * rows and the geofence id for child rows.
 */
package app.geofence.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GeoFenceItemBinding
import app.ui.binding.GroupItemBinding
import app.geofence.ui.GeoFenceGroup as GeoFencesGroupModel
import expandable.ExpandableAdapter
import expandable.ExpandableItem
import model.GeoFence2 as GeoFence
import java.util.Locale

class GroupsAdapter : ExpandableAdapter<GeoFencesGroupModel, GeoFence>(), Filterable {
    interface GroupActionListener {
        fun onGroupEditGeofence(group: GeoFencesGroupModel)
        fun onGroupShowDescription(group: GeoFencesGroupModel)
        fun onGroupMakeVisible(group: GeoFencesGroupModel)
        fun onGroupCreateNotification(group: GeoFencesGroupModel)
        fun onGroupDelete(group: GeoFencesGroupModel)
        fun onGroupClick(group: GeoFencesGroupModel, position: Int)
        fun onUnitItemClick(unit: GeoFence)
        fun onUnitShow(unit: GeoFence)
        fun onUnitHide(unit: GeoFence)
        fun onUnitEdit(unit: GeoFence)
        fun onUnitSettings(unit: GeoFence)
        fun onUnitPositionChanged(unit: GeoFence, type: Int)
        fun onUnitRemove(unit: GeoFence)
    }

    var listener: GroupActionListener? = null
    var editable: Boolean = false
    val isEditable: Boolean
        get() = editable
    /**
     * Called with the number of groups left after each published filter result; it does nothing
     * until it is replaced.
     */
    var countListener: (Int) -> Unit = {}
    /**
     * allItems holds the unfiltered groups, and visibleItems holds the ones last published.
     */
    private var allItems: List<GeoFencesGroupModel> = emptyList()
    private var visibleItems: List<GeoFencesGroupModel> = emptyList()
    private val filter = GroupsFilter()
    private var filterText: CharSequence? = null
    /**
     * Keyed by group key; GroupViewHolder treats only a true value as checked.
     */
    var checkedStates: MutableMap<Long, Boolean> = mutableMapOf()
    /**
     * Always notifies, unlike setItems, where the caller chooses the notify flag.
     */
    private fun notifyItems(items: List<GeoFencesGroupModel>) { super.setItems(items, true) }
    /**
     * -1 means no row is selected.
     */
    var selectedPosition: Int = -1
    override fun setItems(items: List<GeoFencesGroupModel>, notify: Boolean) {
        allItems = items
        // filterText is set only inside performFiltering, so an earlier non-empty query stays
        // active, and the new list is filtered again on the Filter's worker thread instead of
        // being shown directly.
        if (!filterText.isNullOrEmpty()) {
            filter.filter(filterText)
        } else {
            visibleItems = items
            super.setItems(items, notify)
        }
    }

    /**
     * Redraws the old and new selected rows so the highlight moves; unlike
     * GroupViewHolder.onClick, it does not skip when the position is unchanged.
     */
    fun selectPosition(position: Int) {
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(position)
    }

    override fun createChildViewHolder(childViewGroup: ViewGroup, viewType: Int): GeoFenceViewHolder {
        val binding = GeoFenceItemBinding.inflate(LayoutInflater.from(childViewGroup.context), childViewGroup, false)
        return GeoFenceViewHolder(this, binding)
    }

    override fun createGroupViewHolder(parentViewGroup: ViewGroup, viewType: Int): GroupViewHolder {
        val binding = GroupItemBinding.inflate(LayoutInflater.from(parentViewGroup.context), parentViewGroup, false)
        return GroupViewHolder(this, binding)
    }

    /**
     * The cast of items[position] to ExpandableItem relies on the base adapter's item list holding
     * ExpandableItem entries.
     */
    override fun getItemId(position: Int): Long {
        val item = items[position] as ExpandableItem
        val id = if (item.isGroup) {
            (item.parent as GeoFencesGroupModel).id
        } else {
            (item.item as GeoFence).id
        }
        return id
    }

    override fun getFilter(): Filter { return filter }

    /**
     * View type 2 gets a GroupViewHolder, and every other type falls through to the base adapter.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                val binding = GroupItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                GroupViewHolder(this, binding)
            }
            else -> super.onCreateViewHolder(viewGroup, viewType)
        }
    }

    inner class GroupsFilter : Filter() {
        override fun performFiltering(text: CharSequence?): FilterResults {
            filterText = text
            val results = FilterResults()
            if (!text.isNullOrEmpty()) {
                val list = ArrayList<GeoFencesGroupModel>()
                for (item in allItems) {
                    // Case-insensitive substring match in the default locale; for example, the
                    // query "ber" matches a group named "Bern Office".
                    if (item.name.lowercase(Locale.getDefault()).contains(text.toString().lowercase(Locale.getDefault()))) {
                        list.add(item)
                    }
                }
                results.values = list
                results.count = list.size
            } else {
                // For an empty query, the results carry the whole unfiltered list.
                results.values = allItems
                results.count = allItems.size
            }
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            val raw = filterResults.values
            // Accept the result only when it holds group models
            val list: List<GeoFencesGroupModel> =
                if (raw is List<*> && raw.isNotEmpty() && raw[0] is GeoFencesGroupModel) {
                    raw as List<GeoFencesGroupModel>
                } else {
                    emptyList()
                }
            visibleItems = list
            notifyItems(visibleItems)
            countListener(visibleItems.size)
        }
    }
}
