package geofences

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.alert.ViewStateScreen
import model.GeoFence2
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * Base of the list pages of the geofences screen and the controller the geofence editors report
 * back to. The page's presenter comes from [geoFencesComponent]; its view state is [createState].
 */
abstract class GeoFencesBaseFragment<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> : ViewStateScreen<V, P, VS> {

    constructor() : super()
    constructor(args: Bundle) : super(args)

    private var viewRemade = false

    val geoFencesComponent: GeoFencesComponent by lazy { component.geoFencesComponent() }

    /** The page's view state, null until the first view was created. */
    val presenterState: VS?
        get() = getViewState()

    abstract fun createState(): VS

    override fun createViewState(): VS = createState()

    @Suppress("UNCHECKED_CAST")
    override fun createPresenter(): P = geoFencesComponent.geoFenceListPresenter() as P

    fun setController(controller: Controller) {
        targetController = controller
    }

    /** Runs on each attach, with the activity the view is attached to. */
    open fun onAttach(activity: Activity) {
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        activity?.let { onAttach(it) }
        if (viewRemade) (this as? GeoFenceListContract.Listener)?.run {
            viewRemade = false
            onFilterChanged(false)
            onFilterChanged(true)
        }
    }

    /** A list page whose view was made anew loads its list again (its rows came with the old view). */
    override fun onDestroyView(view: View) {
        viewRemade = true
        super.onDestroyView(view)
    }

    /**
     * An edited or created geofence handed back by the editor: a list page selects it when its
     * list is next loaded.
     */
    open fun returnGeoFence(geoFence: GeoFence2) {
        (this as? GeoFenceListContract.Listener)?.setSelectedGeoFence(geoFence)
    }

    fun hideKeyboard() {
        val view = view ?: return
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun getString(resId: Int): String = resources!!.getString(resId)
}
