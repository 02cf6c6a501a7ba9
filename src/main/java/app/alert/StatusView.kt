/*
 * Declares the callbacks a status-style MVP view can receive, each with an empty default body, so
 * an implementing view overrides only those it reacts to.
 */
package app.alert

import com.hannesdorfmann.mosby3.mvp.MvpView

interface StatusView : MvpView {

    fun hideDialog() {}

    fun setBlockScreenEnabled(enabled: Boolean) {}

    fun setDarkModeEnabled(enabled: Boolean) {}

    fun setScreenVisible(visible: Boolean) {}

    fun onReloadRequested(isLoading: Boolean) {}

    fun onRetryRequested() {}

    fun onErrorChanged(errorShown: Boolean) {}

    fun refreshFiles() {}

    fun reloadData() {}

    fun onReset(needReload: Boolean) {}

    fun onResumed() {}

    fun onShownChanged(hidden: Boolean) {}

    fun setActive(active: Boolean) {}

    fun refreshData() {}

    fun onDataChanged(changed: Boolean) {}

    fun onSearchShown(show: Boolean) {}

    fun onRetry() {}

}
