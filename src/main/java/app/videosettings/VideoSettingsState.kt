package app.videosettings

import android.os.Bundle
import io.Restorable

class VideoSettingsState: Restorable<SettingsView> {
    companion object {
        private val KEY_STATE = VideoSettingsState::class.java.name + "KeyState"
        const val MAX_CAMERAS = 8
    }

    /**
     * Nothing here ever changes state, so attach always hides progress.
     */
    private var state = 0

    /**
     * Returns null when there is no saved bundle. Otherwise it returns this instance, since save
     * writes nothing to read back.
     */
    override fun restore(savedState: Bundle?): Restorable<SettingsView>? {
        if (savedState == null) {
            return null
        }

        return this
    }

    override fun save(out: Bundle) {
        // We have no state to save
    }

    override fun attach(v: SettingsView?, isRestored: Boolean) {
        if (0 == state) {
            v?.hideProgress()
        }
    }
}
