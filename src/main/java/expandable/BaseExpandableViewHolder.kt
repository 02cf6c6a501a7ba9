package expandable

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The row of a group in an [ExpandableAdapter]; a tap on it expands or collapses the group.
 */
abstract class BaseExpandableViewHolder<P : ExpandableGroup<C>, C>(itemView: View) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener {

    internal var adapter: ExpandableAdapter<P, C>? = null
    internal var group: P? = null

    init {
        itemView.setOnClickListener(this)
    }

    val isExpanded: Boolean
        get() = group?.isExpanded ?: false

    abstract fun bind(parent: P, position: Int)

    /** Shows the row as expanded or collapsed. */
    open fun setExpanded(expanded: Boolean, animated: Boolean = false) {
    }

    override fun onClick(v: View) {
        adapter?.toggleGroup(adapterPosition)
        setExpanded(isExpanded, true)
    }
}
