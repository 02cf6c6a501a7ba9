package app.alert

import mvp.GeoFencesController

/**
 * Combines GeoFencesController bound to MainView with EventSink; dismiss keeps its empty default.
 */
interface MainPresenter : GeoFencesController<MainView>, EventSink {
    fun showLoading()

    fun selectTab(index: Int)

    fun goBack()

    fun setMode(mode: Int)

    fun hideKeyboard()

    fun onRetry()

    fun onStart()
}
