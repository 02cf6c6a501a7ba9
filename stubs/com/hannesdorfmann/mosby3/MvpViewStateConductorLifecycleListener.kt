// Stand-in for the view-state half of Mosby's Conductor plugin (viewstate-conductor), which no
// registry serves here: keeps a controller's Mosby ViewState, applies it to each new view and
// saves a RestorableViewState with the view's state. Only the members that the app calls.
package com.hannesdorfmann.mosby3

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

interface MvpViewStateConductorDelegateCallback<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> :
    MvpConductorDelegateCallback<V, P> {
    fun getViewState(): VS?
    fun setViewState(viewState: VS)
    fun createViewState(): VS
    fun setRestoringViewState(restoringViewState: Boolean)
    fun onViewStateInstanceRestored(instanceStateRetained: Boolean)

    /** A new view state was created for a first view: the screen loads its first data. */
    fun onNewViewStateInstance() {}
}

class MvpViewStateConductorLifecycleListener<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>>(
    private val viewStateCallback: MvpViewStateConductorDelegateCallback<V, P, VS>
) : MvpConductorLifecycleListener<V, P>(viewStateCallback) {

    override fun postCreateView(controller: Controller, view: View) {
        super.postCreateView(controller, view)
        val viewState = viewStateCallback.getViewState()
        if (viewState == null) {
            viewStateCallback.setViewState(viewStateCallback.createViewState())
            viewStateCallback.onNewViewStateInstance()
        } else {
            apply(viewState, true)
        }
    }

    override fun onRestoreViewState(controller: Controller, savedViewState: Bundle) {
        val viewState = viewStateCallback.getViewState() as? RestorableViewState<*> ?: return
        @Suppress("UNCHECKED_CAST")
        val restored = viewState.restoreInstanceState(savedViewState) as VS? ?: return
        viewStateCallback.setViewState(restored)
        apply(restored, false)
    }

    override fun onSaveViewState(controller: Controller, outState: Bundle) {
        (viewStateCallback.getViewState() as? RestorableViewState<*>)?.saveInstanceState(outState)
    }

    private fun apply(viewState: VS, retained: Boolean) {
        viewStateCallback.setRestoringViewState(true)
        viewState.apply(viewStateCallback.getMvpView(), retained)
        viewStateCallback.setRestoringViewState(false)
        viewStateCallback.onViewStateInstanceRestored(retained)
    }
}
