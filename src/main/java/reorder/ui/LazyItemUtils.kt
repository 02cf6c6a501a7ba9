/*
 * Helpers for lazy-list item geometry, visible-item lookup and in-place list reordering.
 */
package reorder.ui

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState

internal val LazyListItemInfo.endOffset: Int
    get() = offset + size

internal fun LazyListState.findItemAt(index: Int): LazyListItemInfo? {
    // Subtracts the first visible index to turn an absolute index into a slot among visible items;
    // for example, index 7 with the first visible at 5 gives slot 2, and items off screen return
    // null.
    return layoutInfo.visibleItemsInfo.getOrNull(index - layoutInfo.visibleItemsInfo.first().index)
}

internal fun <T> MutableList<T>.moveItem(from: Int, to: Int) {
    if (from == to) {
        return
    }
    // After removal the list is one shorter, so the item ends up exactly at `to`: moving 1 to 3 in
    // [a,b,c,d,e] gives [a,c,d,b,e].
    this.add(to, this.removeAt(from))
}
