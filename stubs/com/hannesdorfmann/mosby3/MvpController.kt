// Stand-in for Mosby's Conductor plugin (mvp-conductor), which no registry serves here: a
// Conductor Controller that is a Mosby MvpView and owns its presenter, over the real Mosby and
// Conductor. Only the members that the app calls.
package com.hannesdorfmann.mosby3

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface MvpConductorDelegateCallback<V : MvpView, P : MvpPresenter<V>> {
    var presenter: P
    fun createPresenter(): P
    fun getMvpView(): V
}

abstract class MvpController<V : MvpView, P : MvpPresenter<V>> : Controller, MvpView,
    MvpConductorDelegateCallback<V, P> {

    override lateinit var presenter: P

    constructor() : super()
    constructor(args: Bundle?) : super(args)

    init {
        addLifecycleListener(getMosbyLifecycleListener())
    }

    open fun getMosbyLifecycleListener(): LifecycleListener = MvpConductorLifecycleListener(this)

    @Suppress("UNCHECKED_CAST")
    override fun getMvpView(): V = this as V
}

/** Creates the presenter with the first view, attaches and detaches the view, destroys it last. */
open class MvpConductorLifecycleListener<V : MvpView, P : MvpPresenter<V>>(
    protected val callback: MvpConductorDelegateCallback<V, P>
) : Controller.LifecycleListener() {
    private var presenterCreated = false

    override fun postCreateView(controller: Controller, view: View) {
        if (!presenterCreated) {
            callback.presenter = callback.createPresenter()
            presenterCreated = true
        }
        callback.presenter.attachView(callback.getMvpView())
    }

    override fun preDestroyView(controller: Controller, view: View) {
        callback.presenter.detachView()
    }

    override fun postDestroy(controller: Controller) {
        if (presenterCreated) {
            callback.presenter.destroy()
        }
    }
}
