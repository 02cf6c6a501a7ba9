/*
 * Restorable view state for UnitVideoView, holding a file URI and an integer state under Bundle
 * keys prefixed with the class name. restoreInstanceState reads both values, with state defaulting
 * to 0, and returns this instance. It returns null when there is no bundle. saveInstanceState
 * writes the file URI.
 */
package app.videofiles

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class ViewState : RestorableViewState<UnitVideoView> {
    companion object {
        private val KEY_FILE_URI = ViewState::class.java.name + "KeyFileUri"
        private val KEY_STATE = ViewState::class.java.name + "KeyState"
    }

    private var fileUri: String? = null
    private var state = 0

    override fun apply(view: UnitVideoView?, isRotation: Boolean) {
        if (state == 1 && view != null) {
            view.hashCode()
        }
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?): RestorableViewState<UnitVideoView>? {
        return savedInstanceState?.run {
            fileUri = getString(KEY_FILE_URI)
            state = getInt(KEY_STATE, 0)
            this@ViewState
        }
    }

    override fun saveInstanceState(outState: Bundle) {
        outState.putString(KEY_FILE_URI, fileUri)
    }
}
