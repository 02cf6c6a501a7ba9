package app.geofence

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Runs [action] with the presenter's view, or does nothing while no view is attached.
 */
fun <V : MvpView> MvpBasePresenter<V>.dispatchToView(action: (V) -> Unit) {
    val view: V = view ?: return
    action(view)
}
