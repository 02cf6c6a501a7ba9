package app.videofiles

import android.os.Bundle
import state.Restorable

class ViewState : Restorable<UnitVideoView> {
    companion object {
        /**
         * Keys carry the class name, so they do not clash with other entries in the same Bundle.
         */
        private val KEY_FILE_URI = ViewState::class.java.name + "KeyFileUri"
        private val KEY_STATE = ViewState::class.java.name + "KeyState"
    }

    private var fileUri: String? = null
    private var state = 0

    override fun applyTo(view: UnitVideoView?, isRotation: Boolean) {
        if (state == 1 && view != null) {
            view.hashCode()
        }
    }

    /**
     * Gives null when there is no saved Bundle; otherwise gives this instance with its fields
     * loaded. A missing state reads as 0.
     */
    override fun restore(savedInstanceState: Bundle?): Restorable<UnitVideoView>? {
        return savedInstanceState?.run {
            fileUri = getString(KEY_FILE_URI)
            state = getInt(KEY_STATE, 0)
            this@ViewState
        }
    }

    override fun save(outState: Bundle) {
        outState.putString(KEY_FILE_URI, fileUri)
    }
}
