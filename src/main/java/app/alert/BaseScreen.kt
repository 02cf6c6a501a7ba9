package app.alert

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.component.AppComponent
import com.jalberix.wialon.presentation.MainActivity
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.MvpController
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

abstract class BaseScreen<V : MvpView, P : MvpPresenter<V>> : MvpController<V, P> {
    /**
     * Resolved on first access and then cached, so it throws only if first read while activity is
     * null; later reads never re-check.
     */
    val component: AppComponent by lazy {
        val component = activity
            ?: throw IllegalStateException("Not attached to Activity")
        (component as MainActivity).appComponent
    }
    open fun getListener(): ControllerEventListener? = null

    constructor()
    constructor(args: Bundle) : super(args)

    init {
        addLifecycleListener(object : LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) {
                onViewCreated(view)
            }
        })
    }

    /**
     * Runs right after the view is created.
     */
    open fun onViewCreated(view: View) {
    }

    /**
     * Page hooks a host calls on its pages.
     */
    open fun onVisibilityChanged(visible: Boolean) {
    }

    open fun onVisible(isBack: Boolean) {
    }

    open fun onScreenShown() {
    }

    open fun onResume() {
    }

    open fun showMessage(message: String) {
        showErrorMessage(message)
    }

    fun showErrorMessage(message: String) {
        val activity = activity
        if (activity is MainActivity) {
            activity.showError(message)
        }
    }

    fun showFullScreen(controller: Controller, withTransition: Boolean = true) {
        val activity = activity
            ?: throw IllegalStateException("Not attached to Activity")
        (activity as MainActivity).pushController(controller, withTransition)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        hideKeyboardDelayed()
        // The same getListener() value is added here and removed in onDetach, so an override must return the
        // same instance both times or removal misses it.
        val l = getListener()
        if (l != null) {
            val activity = activity as? MainActivity
            activity?.sharedState?.addListener(l)
        }
    }

    /**
     * Unlike showErrorMessage, this throws when activity is null or is not a MainActivity.
     */
    fun showToast(message: String) {
        (activity!! as MainActivity).showSuccess(message)
    }
    override fun onDetach(view: View) {
        super.onDetach(view)
        val l = getListener()
        if (l != null) {
            val activity = activity as? MainActivity
            activity?.sharedState?.removeListener(l)
        }
    }
    /**
     * Returns an empty string when resources is null instead of throwing.
     */
    fun getStringOrEmpty(resId: Int): String {
        val resources = resources
        return resources?.getString(resId) ?: ""
    }

    fun hideKeyboardDelayed() {
        // Runs 50 ms later; nothing is scheduled if view is null. If activity is null by then, the
        // cast throws and the catch absorbs it.
        view?.postDelayed({
            try {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 50)
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

     /**
      * Silently skips the function when activity is null or there is no connected network.
      */
     fun runIfConnected(function: () -> Unit) {
        val context = activity ?: return
        if (isNetworkAvailable(context)) {
            function()
        }
    }
}
