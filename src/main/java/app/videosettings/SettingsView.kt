/*
 * Status view with an extra call to hide the progress indicator.
 */
package app.videosettings

import app.alert.StatusView

interface SettingsView : StatusView {
    fun hideProgress()
}
