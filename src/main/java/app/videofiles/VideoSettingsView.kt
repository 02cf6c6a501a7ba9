/*
 * Declares the view contract: it receives the unit and its camera visibility settings, which may
 * be null.
 */
package app.videofiles

import app.alert.StatusView
import model.Unit
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface VideoSettingsView : StatusView {

    fun showUnit(unit: Unit)

    fun showSettings(settings: UnitStreamsSettings?, shouldShow: Boolean)
}
