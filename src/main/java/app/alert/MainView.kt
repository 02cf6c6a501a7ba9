/*
 * Mosby view contract for step display, range, loader and retry.
 */
package app.alert

import com.hannesdorfmann.mosby3.mvp.MvpView

interface MainView : MvpView {
    fun showStep(position: Int)

    fun setRange(min: Int, max: Int)

    fun hideLoader()

    fun showRetry()

    fun refresh()
}
