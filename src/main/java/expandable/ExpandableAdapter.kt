package expandable

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of groups, each followed by its children while it is expanded. Tapping a group row
 * (see [BaseExpandableViewHolder.onClick]) expands or collapses it.
 */
abstract class ExpandableAdapter<P : ExpandableGroup<C>, C> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var groups: List<P> = emptyList()

    /** The rows as shown: groups and the children of expanded groups. */
    var items: List<ExpandableItem> = emptyList()
        private set

    open fun setItems(items: List<P>, notify: Boolean) {
        groups = items
        this.items = flatten(items)
        if (notify) notifyDataSetChanged()
    }

    abstract fun createGroupViewHolder(parentViewGroup: ViewGroup, viewType: Int): BaseExpandableViewHolder<P, C>

    abstract fun createChildViewHolder(childViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = if (items[position].isGroup) TYPE_GROUP else TYPE_CHILD

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_GROUP) createGroupViewHolder(viewGroup, viewType).also { it.adapter = this }
        else createChildViewHolder(viewGroup, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = items[position]
        if (row.isGroup) {
            val groupHolder = holder as BaseExpandableViewHolder<P, C>
            groupHolder.adapter = this
            groupHolder.group = row.item as P
            groupHolder.bind(row.item as P, position)
        } else {
            (holder as? recycler.BaseViewHolder<C>)?.bind(row.item as C, position)
        }
    }

    /** Expands a collapsed group or collapses an expanded one. */
    fun toggleGroup(position: Int) {
        val row = items.getOrNull(position) ?: return
        if (!row.isGroup) return
        @Suppress("UNCHECKED_CAST")
        val group = row.item as P
        group.isExpanded = !group.isExpanded
        items = flatten(groups)
        notifyDataSetChanged()
    }

    private fun flatten(groups: List<P>): List<ExpandableItem> = groups.flatMap { group ->
        if (!group.isGroup) return@flatMap group.children.map { ExpandableItem(null, it, false) }
        listOf(ExpandableItem(group, group, true)) +
            if (group.isExpanded) group.children.map { ExpandableItem(group, it, false) } else emptyList()
    }

    companion object {
        const val TYPE_CHILD = 1
        const val TYPE_GROUP = 2
    }
}
