/*
 * Declares what the item list screen shows: a loading state or a list of items.
 */
package app.reports

import app.alert.StatusView

interface ItemsView : StatusView {
    fun showLoading()
    fun showItems(list: List<ItemModel>)
}
