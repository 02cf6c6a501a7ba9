/*
 * Declares the view that receives the unit loaded for video display.
 */
package app.videofiles

import app.alert.StatusView
import model.Unit

interface UnitVideoView : StatusView {

    fun showUnit(unit: Unit)
}
