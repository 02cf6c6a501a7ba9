package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.GeoFenceGroup
import model.Unit

/**
 * A list of unit groups whose rows open to show the group's units under them. Each row is an
 * [Item]: an open-able group (with units), a group without units, or a unit of an open group.
 * Subclasses make the holders: [createItemHolder] for group rows (a [BaseExpandableViewHolder]) and
 * [createComposeHolder] for unit rows (a [BaseViewHolder] of the unit).
 */
abstract class ExpandableItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One row: a group ([expandable]) or one of its units ([unit]).
     */
    class Item(
        val isGroupItem: Boolean,
        val isExpandable: Boolean,
        val expandable: Any?,
        val unit: Any?
    )

    private var groups: List<GeoFenceGroup> = emptyList()
    private val expandedIds = mutableSetOf<Long>()

    var items: List<Item> = emptyList()
        private set

    /**
     * Shows these groups; open groups stay open while they still have units.
     */
    open fun submit(items: List<GeoFenceGroup>, animate: Boolean = false) {
        groups = items
        rebuild()
    }

    /**
     * Closes every open group.
     */
    fun clearSelection() {
        expandedIds.clear()
        rebuild()
    }

    private fun rebuild() {
        val rows = mutableListOf<Item>()
        for (group in groups) {
            if (group.units.isEmpty()) {
                rows.add(Item(isGroupItem = true, isExpandable = false, expandable = group, unit = null))
            } else {
                rows.add(Item(isGroupItem = false, isExpandable = true, expandable = group, unit = null))
                if (group.id in expandedIds) {
                    group.units.forEach { unitId ->
                        rows.add(Item(isGroupItem = false, isExpandable = false, expandable = group, unit = Unit(unitId, "")))
                    }
                }
            }
        }
        items = rows
        notifyDataSetChanged()
    }

    private fun setExpanded(position: Int, expanded: Boolean) {
        val group = items.getOrNull(position)?.expandable as? GeoFenceGroup ?: return
        if (group.units.isEmpty()) {
            // Nothing to open: the row is bound again, which draws it closed.
            notifyItemChanged(position)
            return
        }
        if (expanded) expandedIds.add(group.id) else expandedIds.remove(group.id)
        rebuild()
    }

    abstract fun createComposeHolder(childViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun createItemHolder(parentViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item.isGroupItem || item.isExpandable) GROUP_VIEW_TYPE else UNIT_VIEW_TYPE
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == GROUP_VIEW_TYPE) createItemHolder(viewGroup, viewType) else createComposeHolder(viewGroup, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is BaseExpandableViewHolder<*, *> -> {
                val group = item.expandable as? GeoFenceGroup ?: return
                holder.setExpandedState(group.id in expandedIds)
                holder.setExpansionListener { adapterPosition, expanded -> setExpanded(adapterPosition, expanded) }
                (holder as BaseExpandableViewHolder<GeoFenceGroup, *>).bind(group, position)
            }
            is BaseViewHolder<*> -> {
                val unit = item.unit as? Unit ?: return
                (holder as BaseViewHolder<Unit>).bind(unit, position)
            }
        }
    }

    private companion object {
        const val GROUP_VIEW_TYPE = 2
        const val UNIT_VIEW_TYPE = 1
    }
}
