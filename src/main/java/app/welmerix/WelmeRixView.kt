package app.welmerix

import app.alert.StatusView
import model.Unit as UnitInfoView

/**
 * Interface the presenter drives: the unit list and progress bar visibility.
 */
interface WelmeRixView : StatusView {
    fun showUnits(units: List<UnitInfoView>)
    fun setProgressVisible(value: Boolean)
}
