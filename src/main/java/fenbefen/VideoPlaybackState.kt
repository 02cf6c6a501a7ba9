package fenbefen

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class VideoPlaybackState : RestorableViewState<TimelineCallback> {
    private var fileUri: String? = null
    private var state: Int = 0

    /**
     * Restores saved state from the specified bundle.
     *
     * @param state State bundle
     * @return Restored state
     */
    override fun restoreInstanceState(state: Bundle?): VideoPlaybackState? {
        // A null bundle leaves the fields untouched and returns null.
        if (state == null) {
            return null
        }
        fileUri = state.getString(FILE_URI_KEY)
        // Defaults to 0 when the key is absent.
        this.state = state.getInt(STATE_KEY, 0)
        return this
    }

    /**
     * Saves state into the specified bundle.
     *
     * @param out State bundle
     */
    override fun saveInstanceState(out: Bundle) {
        // Only fileUri is written, so a later restore reads state as 0.
        out.putString(FILE_URI_KEY, fileUri)
    }

    /**
     * Attaches the state to the specified target.
     *
     * @param target    State target/handler.
     * @param isInitial Indicates whether this is initial attaching.
     */
    override fun apply(target: TimelineCallback?, isInitial: Boolean) {
        // Acts only when state is 1 and a target is given.
        if (state == 1 && target != null) {
            target.hashCode()
        }
    }

    companion object {
        /**
         * Keys are prefixed with the class name to avoid clashing with other bundle entries.
         */
        private val STATE_KEY: String = VideoPlaybackState::class.java.name + "KeyState"
        private val FILE_URI_KEY: String = VideoPlaybackState::class.java.name + "KeyFileUri"
    }
}
