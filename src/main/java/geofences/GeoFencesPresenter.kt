/*
 * Declares the geofences screen's presenter: loading and refreshing lists, map gestures, the shown
 * tab and analytics events.
 */
package geofences

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Presenter of the geofences screen.
 */
interface GeoFencesPresenter : MvpPresenter<GeoFencesView> {

    fun load()

    fun refresh()

    fun setMapInteractive(interactive: Boolean)

    fun setShowList(show: Boolean)

    fun logEvent(name: String)
}
