package app.alert

import com.hannesdorfmann.mosby3.mvp.MvpView

interface StatusView : MvpView {

    /**
     * Every member defaults to a no-op, so implementers override only what they use.
     */
    fun hideDialog() {}

    fun setBlockScreenEnabled(enabled: Boolean) {}

    fun setDarkModeEnabled(enabled: Boolean) {}

}
