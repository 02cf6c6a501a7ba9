package app.alert

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.component.AppComponent
import com.jalberix.wialon.presentation.MainActivity
import wl.b_2

abstract class BaseScreen<V : go.d_2, P : go.c_2<V>> : b_2<V, P> {
    /**
     * Resolved on first access and then cached, so it throws only if first read while a4() is
     * null; later reads never re-check.
     */
    val router: AppComponent by lazy {
        val component = a4()
            ?: throw IllegalStateException("Not attached to Activity")
        (component as MainActivity).serviceComponent
    }
    private var listener: ControllerEventListener? = null

    protected open val listener2: ControllerEventListener?
        get() = listener

    constructor()
    constructor(args: Bundle) : super(args)

    fun showToast2(message: String) {
        val activity = a4()
        if (activity is MainActivity) {
            activity.showError(message)
        }
    }

    fun showFullScreen(controller: m6.d_2, withTransition: Boolean = true) {
        val activity = a4()
            ?: throw IllegalStateException("Not attached to Activity")
        (activity as MainActivity).showController(controller, withTransition)
    }

    override fun E4(view: View) {
        super.E4(view)
        hideKeyboardDelayed()
        // The same listener2 value is added here and removed in P4, so an override must return the
        // same instance both times or removal misses it.
        val l = listener2
        if (l != null) {
            val activity = a4() as? MainActivity
            activity?.sharedState?.addListener(l)
        }
    }

    /**
     * Unlike showToast2, this throws when a4() is null or is not a MainActivity.
     */
    fun showToast(message: String) {
        (a4()!! as MainActivity).showSuccess(message)
    }
    override fun P4(view: View) {
        super.P4(view)
        val l = listener2
        if (l != null) {
            val activity = a4() as? MainActivity
            activity?.sharedState?.removeListener(l)
        }
    }
    /**
     * Returns an empty string when p4() is null instead of throwing.
     */
    fun getStringOrEmpty(resId: Int): String {
        val resources = p4()
        return resources?.getString(resId) ?: ""
    }

    fun hideKeyboardDelayed() {
        // Runs 50 ms later; nothing is scheduled if s4() is null. If a4() is null by then, the
        // cast throws and the catch absorbs it.
        s4()?.postDelayed({
            try {
                val imm = a4()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(s4()?.windowToken, 0)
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
      * Silently skips the function when a4() is null or there is no connected network.
      */
     fun runIfConnected(function: () -> Unit) {
        val context = a4() ?: return
        if (isNetworkAvailable(context)) {
            function()
        }
    }
}
