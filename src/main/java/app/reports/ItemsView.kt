package app.reports

import app.mvp.MvpView

/**
 * Shows either a loading state or the selectable items.
 */
interface ItemsView : MvpView {
    fun showLoading()
    fun showItems(list: List<ItemModel>)
}
