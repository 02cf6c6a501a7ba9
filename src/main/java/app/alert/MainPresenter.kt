/*
 * Mosby presenter contract bound to MainView, which also receives EventSink analytics events and
 * messages.
 */
package app.alert

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface MainPresenter : MvpPresenter<MainView>, EventSink {
    fun showLoading()

    fun selectTab(index: Int)

    fun goBack()

    fun setMode(mode: Int)

    fun hideKeyboard()

    fun onRetry()

    fun onStart()
}
