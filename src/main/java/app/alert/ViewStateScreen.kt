/*
 * Extends BaseScreen with the callback that Mosby's Conductor view-state delegate uses. The
 * listener from getMosbyLifecycleListener calls back into getViewState, setViewState and
 * onViewStateInstanceRestored to keep the view state and a restored flag on this controller. It
 * also offers a clipboard copy that shows a success message.
 */
package app.alert

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.MvpViewStateConductorDelegateCallback
import com.hannesdorfmann.mosby3.MvpViewStateConductorLifecycleListener
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.presentation.MainActivity

abstract class ViewStateScreen<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> : BaseScreen<V, P>, MvpViewStateConductorDelegateCallback<V, P, VS> {
    /**
     * Stays null until setViewState is called, and getViewState returns it as is.
     */
    private var viewState: VS? = null
    /**
     * Holds the last value passed to onViewStateInstanceRestored.
     */
    private var restored = false

    constructor() : super()
    constructor(args: Bundle) : super(args)


    fun copyToClipboard(text: String?, label: String?) {
        // The nullable cast makes a missing service skip the copy, but the toast below still uses
        // activity!! and throws when activity is null.
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(label, text)
        // A null clipboard skips the copy, but the success message below is still shown.
        clipboard?.setPrimaryClip(clip)
        (activity!! as MainActivity).showSuccess("${activity?.getString(R.string.copied)}")
    }

    override fun getViewState(): VS? {
        return viewState
    }
    override fun setViewState(viewState: VS) {
        this.viewState = viewState
    }

    /**
     * Ignores the flag; only onViewStateInstanceRestored updates restored.
     */
    override fun setRestoringViewState(restored: Boolean) {
    }

    override fun onViewStateInstanceRestored(restored: Boolean) {
        this.restored = restored
    }

    override fun getMosbyLifecycleListener(): Controller.LifecycleListener {
        // A new listener bound to this controller is built on each call.
        return MvpViewStateConductorLifecycleListener(this)
    }
}
