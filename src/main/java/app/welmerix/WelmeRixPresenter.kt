/*
 * Contract the fragment calls to load units, subscribe to retries, report analytics and open a
 * unit.
 */
package app.welmerix

import app.alert.EventSink
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import model.Unit as UnitInfoView

interface WelmeRixPresenter : MvpPresenter<WelmeRixView>, EventSink {
    fun loadUnits(force: Boolean = true)
    fun subscribeRetries()
    fun reportUnitCount(count: Int)
    fun openUnit(unit: UnitInfoView)
}
