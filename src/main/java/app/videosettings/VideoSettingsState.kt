package app.videosettings

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

/**
 * Mosby view state that saves nothing in its Bundle and, on restore, returns itself whenever a
 * Bundle is present and null otherwise. apply hides the view's progress while state is 0.
 */
class VideoSettingsState: RestorableViewState<SettingsView> {
    companion object {
        private val KEY_STATE = VideoSettingsState::class.java.name + "KeyState"
        const val MAX_CAMERAS = 8
    }

    private var state = 0

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<SettingsView>? {
        if (savedState == null) {
            return null
        }

        return this
    }

    override fun saveInstanceState(out: Bundle) {
        // We have no state to save
    }

    override fun apply(v: SettingsView?, isRestored: Boolean) {
        if (0 == state) {
            v?.hideProgress()
        }
    }
}
