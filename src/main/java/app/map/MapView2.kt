/*
 * Declares the map operations the map screen works through. These cover camera moves and zoom,
 * unit and event markers, shapes and traces, tile layers, conversion between screen points and
 * coordinates, and listener registration. Listener setters take nullable types, so null is an
 * accepted argument for each of them.
 */
package app.map

import android.graphics.Bitmap
import android.graphics.Point
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.UnitEvent
import mapcamera.CameraPosition2
import app.map.markers.EventMarker
import app.map.markers.GeoPoint
import app.map.markers.GeoRect
import app.map.markers.MapEvent
import app.map.markers.MapUnitMarker
import app.map.markers.UnitTrace
import model.Unit
import app.map.MapLayer

/**
 * Map abstraction used by the map screen. Every member except onMapLoaded and setGesturesEnabled
 * must be implemented, because only those two have default bodies.
 */
interface MapView2 {

    fun getCameraPosition(): CameraPosition2

    fun updateMarkerPosition(p0: MapUnitMarker, p1: Location): MapUnitMarker

    fun setMarkerIcon(p0: MapUnitMarker, p1: android.graphics.Bitmap)

    fun setMarkerClickListener(p0: ResultCallback?)

    fun setAttribution(p0: String, p1: String)

    fun addPolygon(p0: UnitTrace)

    fun setMyLocationEnabled(p0: Boolean)

    /**
     * createShape and createEventMarker take the same UnitEvent but yield different types. The
     * EventMarker goes to addShape, hideShape and removeShape; the MapEvent goes to selectMarker,
     * removeMarker and setClusterIcon.
     */
    fun createShape(p0: com.jalberix.wialon.domain.entities.UnitEvent): EventMarker

    /**
     * Counterpart of setOnMapReadyListener; the nullable return covers a map with no listener set.
     */
    fun getOnMapReadyListener(): OnMapReadyListener?

    fun setTrafficEnabled(p0: Boolean)

    fun setClusterIcon(p0: MapEvent, p1: android.graphics.Bitmap)

    fun moveCamera(p0: CameraPosition2)

    fun createEventMarker(p0: com.jalberix.wialon.domain.entities.UnitEvent): MapEvent

    fun onMapLoaded() {}

    fun setMapPadding(p0: Int, p1: Int)

    fun clearMap()

    /**
     * Always returns a Point, while the reverse conversion, toLatLng, may return null.
     */
    fun toScreenPoint(p0: Double, p1: Double): android.graphics.Point

    fun setOnMarkerSelectedListener(p0: OnUnitSelectedListener?)

    fun selectMarker(p0: MapEvent)

    fun setOnInfoClickListener(p0: ResultCallback?)

    fun setZoom(p0: Float)

    fun removeMarker(p0: MapEvent)

    fun moveCameraToRegion(
        p0: GeoRect,
        p1: Int)

    fun showMarkers(p0: List<MapUnitMarker>)

    /**
     * Takes the target position as a Pair of Doubles rather than as a Location, as
     * updateMarkerPosition does.
     */
    fun moveMarker(p0: MapUnitMarker, p1: Pair<kotlin.Double, kotlin.Double>)

    fun addUnitMarker(
        p0: Location,
        p1: android.graphics.Bitmap): MapUnitMarker

    fun setCompassEnabled(p0: Boolean)

    fun setCameraChangeListener(p0: OnCameraChangeListener?)

    fun addTileLayer(
        p0: MapLayer,
        p1: String, p2: String,
        p3: Long,
        p4: Boolean)

    fun removeShape(p0: EventMarker)

    fun getZoom(): Float

    fun removeAllMarkers()

    fun clearOverlays()

    fun fitBounds(
        p0: GeoPoint,
        p1: GeoPoint,
        p2: Boolean)

    fun setCameraIdleCallback(p0: Action?)

    fun hideShape(p0: EventMarker)

    fun setMarkerVisible(
        p0: MapUnitMarker,
        p1: Boolean)

    fun setTileParams(
        p0: String,
        p1: String)

    fun setOnUnitSelectListener(p0: OnUnitClickListener?)

    fun setOnMapLoadedCallback(p0: OnFinishedCallback?)

    fun addShape(p0: EventMarker)

    fun addMarkerAt(
        p0: Double,
        p1: Double): MapEvent

    /**
     * Unlike addUnitMarker and addMarkerForUnit, this may return null, so callers must handle a
     * missing marker.
     */
    fun createMarker(
        p0: Double,
        p1: Double): MapUnitMarker?

    fun removeMarkerOverlay(p0: MapUnitMarker)

    fun fitShape(p0: UnitTrace,
                 p1: Int,
                 p2: Int)

    fun setOnLocationChangeListener(p0: OnLocationChangeListener?)

    fun setOnPointClickListener(p0: OnMarkerSelectedListener?)

    fun getVisibleRegion(): GeoRect?

    fun setMarkerSelected(p0: MapUnitMarker, p1: Boolean)

    fun animateBounds(
        p0: Int,
        p1: Int,
        p2: Int,
        p3: Int,
        p4: Boolean)

    fun toLatLng(
        p0: Float,
        p1: Float
    ): GeoPoint?
    fun setOnMapReadyListener(p0: OnMapReadyListener?)

    /**
     * Unit here is model.Unit from this file's imports, not Kotlin's Unit, so p0 is a domain
     * object.
     */
    fun addMarkerForUnit(
        p0: Unit,
        p1: Boolean): MapUnitMarker

    fun setGesturesEnabled(p0: Boolean) {}

}
