package app.ui.common

import android.view.View

interface ItemClickListener<T> {
    fun onItemClick(item: T, itemView: View, position: Int)
}

/**
 * [parent] is the row that holds [item] (null for a top-level row); [globalPosition] is the
 * parent's adapter position and [localPosition] the item's index inside it.
 */
interface OnItemLongClickListener<T> {
    fun onItemLongClick(parent: T?, item: T, itemView: View, globalPosition: Int, localPosition: Int)
}
