package base

import android.os.Bundle
import app.alert.ViewStateScreen
import app.component.AppComponent
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * A view-state screen whose presenter comes from a Dagger component of its own, made by
 * [createComponent] from the app's component.
 */
abstract class BaseViewStateScreen<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> : ViewStateScreen<V, P, VS> {

    constructor() : super()
    constructor(args: Bundle) : super(args)

    abstract fun createComponent(): ScreenComponent<P>

    override fun createPresenter(): P = createComponent().presenter()

    fun getAppComponent(): AppComponent = component

    fun getString(resId: Int): String = resources!!.getString(resId)
}

/**
 * A screen's Dagger component: builds the screen's presenter.
 */
interface ScreenComponent<P> {
    fun presenter(): P
}
