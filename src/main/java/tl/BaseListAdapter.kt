package tl

import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseItem

/**
 * A list of named items that can be filtered by a text (case-insensitive, part of the name). The
 * view holders implement [Bindable]; [onItemsChanged] gets the number of rows shown after every
 * change of the items or the filter.
 */
abstract class BaseListAdapter<VH : RecyclerView.ViewHolder, T : BaseItem> : RecyclerView.Adapter<VH>(), Filterable {

    private var allItems: List<T> = emptyList()
    private var shownItems: List<T> = emptyList()
    private var query: CharSequence = ""

    fun setItems(items: List<T>) {
        allItems = items
        shownItems = filterItems(query)
        notifyDataSetChanged()
        onItemsChanged(shownItems.size)
    }

    fun getItem(position: Int): T = shownItems[position]

    open fun onItemsChanged(size: Int) {}

    override fun getItemCount(): Int = shownItems.size

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        (holder as? Bindable<T>)?.bind(shownItems[position], position)
    }

    private fun filterItems(text: CharSequence): List<T> =
        if (text.isBlank()) allItems else allItems.filter { it.name.contains(text.trim(), ignoreCase = true) }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint ?: ""
            return FilterResults().apply {
                values = text
                count = filterItems(text).size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            query = constraint ?: ""
            shownItems = filterItems(query)
            notifyDataSetChanged()
            onItemsChanged(shownItems.size)
        }
    }
}

interface Bindable<T> {
    fun bind(data: T, position: Int)
}
