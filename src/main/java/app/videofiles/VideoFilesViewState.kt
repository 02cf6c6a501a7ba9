package app.videofiles

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

/**
 * View state of the unit's video files page. The page keeps nothing across recreation: its
 * container asks it to reload (onReloadRequested), so save writes nothing and apply does nothing.
 */
class VideoFilesViewState : RestorableViewState<ItemsView> {

    override fun saveInstanceState(out: Bundle) {}

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<ItemsView> = this

    override fun apply(view: ItemsView?, retained: Boolean) {
    }
}
