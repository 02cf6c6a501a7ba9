/*
 * Declares the map screen's presenter, a Mosby MvpPresenter bound to a MapListener view. It
 * exposes entry points for clicks, point selection, camera moves, zoom, refresh, control
 * visibility, back handling and map readiness.
 */
package app.map

import mapcamera.CameraPosition2
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface MapPresenter: MvpPresenter<MapListener> {

    fun onMapClick(
        p0: Double,
        p1: Double,
        p2: Int
    )

    fun onPointSelected(
        p0: Double,
        p1: Double,
        p2: Int
    )

    fun onHidden()

    fun moveTo(p0: CameraPosition2, p1: Boolean)

    fun hideLoading()

    fun onRefresh()

    fun setControlsVisibility(p0: Boolean, p1: Boolean)

    fun handleBackPressed()

    fun onCameraIdle()

    fun onMapReady()

    fun onZoomIn()

    fun onZoomOut()

    fun onLocationButtonClick()
}
