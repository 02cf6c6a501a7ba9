/*
 * Runs a banner controller with three overlays: a short-lived success or error banner that calls a
 * callback once it hides, a short-lived error banner, and a no-connection banner whose visibility
 * is decided after a delay. The two timed banners each use their own Handler. Each show call
 * clears that handler's queue before posting a new hide, so one handler has at most one hide
 * waiting. Every view access goes through the binding made in onCreateView, so callers must check
 * that view is non-null before using the binding.
 */
package app.alert

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import ch.twotrack.twotrackgpstracking.R
import databinding.ConnectionBannerBinding
import com.bluelinelabs.conductor.Controller
import util.getColorCompat
import util.hide
import util.setViewsVisible
import util.show

class ConnectionBannerFragment : Controller() {

    private lateinit var binding: ConnectionBannerBinding
    private var hideHandler: Handler? = null
    private var errorHandler: Handler? = null

    /**
     * If there is no view or the banner is already visible, the new text is dropped and callback
     * runs at once; otherwise the banner hides after 2000 ms and then callback runs.
     */
    fun showHideableError(error: String, color: Int, callback:  () -> Unit) {
        if (view == null || binding.errorSuccessLayout.visibility == View.VISIBLE) {
            callback()
            return
        }
        binding.successText.setBackgroundColor(getColorCompat(activity!!.applicationContext, color))
        binding.successText.text = error
        binding.errorSuccessLayout.apply { show(this) }
        // The handler is created on first use and reused after that, so a repeat call replaces the
        // pending hide instead of adding a second one.
        when (hideHandler) {
            null -> hideHandler = Handler()
            else -> hideHandler?.removeCallbacksAndMessages(null)
        }
        hideHandler?.postDelayed({ hideBannerAndNotify(this, callback) }, 2000)
    }

    /**
     * Passing false hides the banner at once, while passing true only schedules a network check
     * 10000 ms later, so a short drop never shows the banner.
     */
    fun setNoConnectionVisible(isVisible: Boolean) {
        if (!isVisible) {
            view?.apply { setViewsVisible(isVisible, binding.noConnectionLayout) }
        } else {
            // Shown only if the network is still unavailable after the delay
            view?.postDelayed({ refreshConnectionState(this) }, 10000)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = ConnectionBannerBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Clearing and dropping errorHandler stops a queued hide from touching the detached view; the
     * next showError then creates a new handler.
     */
    override fun onDetach(view: View) {
        hide(binding.errorLayout)
        errorHandler?.removeCallbacksAndMessages(null)
        errorHandler = null
        super.onDetach(view)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {

        super.onRestoreViewState(view, savedViewState)
    }

    fun clearBanners() {
        hideErrorLayout(this)
        errorHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * With showAnyway set, a banner that is already visible gets new text and colour, and its 3000
     * ms timer starts again.
     */
    fun showError(error: String, color: Int = R.color.text_critical, showAnyway: Boolean = false) {
        if (view == null || (binding.errorLayout.visibility == View.VISIBLE && !showAnyway)) {
            return
        }
        binding.errorLayout.backgroundTintList = ContextCompat.getColorStateList(this.activity!!.applicationContext, color)
        binding.errorText.text = error
        show(binding.errorLayout)
        when (errorHandler) {
            null -> errorHandler = Handler()
            else -> errorHandler?.removeCallbacksAndMessages(null)
        }
        errorHandler?.postDelayed({ hideErrorLayout(this) }, 3000)
    }

    private fun hideErrorLayout(banner: ConnectionBannerFragment) {
        if (banner.view != null) {
            hide(banner.binding.errorLayout)
        }
    }

    private fun hideBannerAndNotify(banner: ConnectionBannerFragment, callback: () -> Unit) {
        if (banner.view != null) {
            hide(banner.binding.errorSuccessLayout)
        }
        // Runs even when view is null, so callback is still called after the banner is gone.
        callback()
    }

    private fun refreshConnectionState(banner: ConnectionBannerFragment) {
        // The check can run 10000 ms after scheduling, so view may be null by then.
        if (banner.view == null) return
        banner.binding.noConnectionLayout.backgroundTintList = ContextCompat.getColorStateList(
            banner.activity!!.applicationContext,
            R.color.text_critical)
        banner.binding.noConnectionText.text = banner.resources!!.getString(R.string.alert_no_connection)
        // For example, with no active network activeNetworkInfo is null, isNetworkConnected
        // returns false, isVisible is true and the banner is shown.
        banner.view!!.context.let {
            val isVisible = !banner.isNetworkConnected(it)
            setViewsVisible(isVisible, banner.binding.noConnectionLayout)
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

}
