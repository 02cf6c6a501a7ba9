package app.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.alert.StatusView
import app.data.AppDataStore
import app.map.google.GoogleMapController
import app.map.markers.EventMarker
import app.map.markers.GeoPoint
import app.map.markers.GeoRect
import app.map.markers.MapEvent
import app.map.markers.MapUnitMarker
import app.map.vtm.VtmMapController
import app.cluster.BuildBusStopResult
import app.unit.history.BitmapUtil
import mapconfig.MapSettings
import appstate.AppState
import ch.twotrack.twotrackgpstracking.R
import cluster.EventCluster
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import java.util.Locale
import map.YandexMapController
import mapcamera.CameraPosition2
import model.Unit
import utils.ViewUtils

/**
 * Map host of the screens: it picks the map engine for the chosen map layer (Google, Yandex or
 * VTM for the tile layers), puts it in a child router and relays its events. On top of the map
 * it draws the zoom, location, centre and search buttons, a centre pin and the address line.
 */
open class BaseMapController(args: Bundle) : Controller(args), StatusView {

    constructor(
        showMyLocation: Boolean,
        showGeoFences: Boolean = false,
        showUnits: Boolean = true,
        isTrackMode: Boolean = false
    ) : this(Bundle().apply {
        putBoolean(KEY_SHOW_MY_LOCATION, showMyLocation)
        putBoolean(KEY_SHOW_GEOFENCES, showGeoFences)
        putBoolean(KEY_SHOW_UNITS, showUnits)
        putBoolean(KEY_TRACK_MODE, isTrackMode)
    })

    private val showMyLocation = args.getBoolean(KEY_SHOW_MY_LOCATION)
    private val showGeoFences = args.getBoolean(KEY_SHOW_GEOFENCES)
    private val isTrackMode = args.getBoolean(KEY_TRACK_MODE)
    private var unitsVisible = args.getBoolean(KEY_SHOW_UNITS, true)

    private var mapView: MapView2? = null
    private var mapReady = false
    private var rootView: View? = null

    private var mapReadyListener: OnMapReadyListener? = null
    private var cameraChangeListener: OnCameraChangeListener? = null
    private var locationChangeListener: OnLocationChangeListener? = null
    private var mapGestureListener: OnFinishedCallback? = null
    private var locationRequestListener: OnToggleListener? = null
    private var mapListener: ResultCallback? = null
    private var markerClickListener: ResultCallback? = null
    private var clickAction: (() -> kotlin.Unit)? = null

    private var trafficLayer = false
    private var buttonsVisible = true
    private var centerButtonVisible = false
    private var searchVisible = false
    private var locationButtonVisible = false
    private var zoomButtonsVisible = true
    private var addressVisible = false
    private var centerMarkerVisible = false
    private var gesturesEnabled = true
    private var geoFenceEditMode = false
    private var trackingEnabled = isTrackMode
    private var mapFollowing = false
    private var followingLocation = false

    private val padding = intArrayOf(0, 0, 0, 0)

    /** Unit markers on the map, by unit id. */
    private val placedMarkers = LinkedHashMap<Long, MapUnitMarker>()
    private val placedOnce: MutableSet<MapUnitMarker> = java.util.Collections.newSetFromMap(java.util.WeakHashMap())
    private val builtUnits = HashMap<Long, Unit>()
    private var unitMarkerList: List<MapUnitMarker> = emptyList()
    private var myLocationMarker: MapUnitMarker? = null

    private var trackEvents: List<MapEvent> = emptyList()
    private var eventsVisible = true
    private val shownEventMarkers = mutableListOf<MapEvent>()
    private val unitClusters = mutableListOf<MapEvent>()
    private var selectedEvent: MapEvent? = null
    private val shownShapes = mutableListOf<EventMarker>()

    private val dataStore: AppDataStore?
        get() = (activity as? MainActivity)?.appComponent?.appDataStore()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_base_map, container, false)
        rootView = view
        view.findViewById<View>(R.id.zoomInButton).setOnClickListener { zoomBy(1f) }
        view.findViewById<View>(R.id.zoomOutButton).setOnClickListener { zoomBy(-1f) }
        view.findViewById<View>(R.id.locationButton).setOnClickListener { onLocationButtonClick() }
        view.findViewById<View>(R.id.centerButton).setOnClickListener { onCenterButtonClick() }
        view.findViewById<View>(R.id.searchButton).setOnClickListener { onCenterButtonClick() }

        val childRouter = getChildRouter(view.findViewById(R.id.mapHolder)).setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(RouterTransaction.with(createEngine()).tag(ENGINE_TAG))
        }
        val engine = childRouter.getControllerWithTag(ENGINE_TAG) as MapView2
        mapView = engine
        bindEngine(engine)
        updateButtons()
        return view
    }

    override fun onDestroyView(view: View) {
        mapReady = false
        placedMarkers.clear()
        placedOnce.clear()
        shownEventMarkers.clear()
        unitClusters.clear()
        shownShapes.clear()
        myLocationMarker = null
        rootView = null
        super.onDestroyView(view)
    }

    /**
     * The layer comes from the map-source setting. Google layers use the Google engine only
     * where Play services are there; otherwise VTM draws Google's tiles. Yandex needs a ready
     * MapKit session.
     */
    private fun createEngine(): Controller {
        val context = activity!!
        val layer = currentLayer(context)
        return when {
            layer == MapLayer.YANDEX && AppState.isSessionReady -> YandexMapController()
            isGoogleLayer(layer) && getDefaultMapType(context) == MapTypeHelper.MapType.MAP_GOOGLE -> GoogleMapController()
            else -> VtmMapController()
        }
    }

    private fun currentLayer(context: Context): MapLayer =
        TileUrlProvider.getLayerById(TileUrlProvider.getDefaultLayer(dataStore?.getMapType(), context))

    private fun isGoogleLayer(layer: MapLayer) = layer == MapLayer.GOOGLE_MAPS || layer == MapLayer.GOOGLE_MAPS_SATELLITE ||
            layer == MapLayer.GOOGLE_MAPS_TERRAIN || layer == MapLayer.GOOGLE_MAPS_HYBRID

    private fun bindEngine(engine: MapView2) {
        engine.setOnMapReadyListener(object : OnMapReadyListener {
            override fun onMapReady() {
                onEngineReady()
            }
        })
        engine.setCameraChangeListener(object : OnCameraChangeListener {
            override fun onCameraChanged(p0: Double, p1: Double, p2: Float, p3: Float) {
                updateAddress(p0, p1)
                cameraChangeListener?.onCameraChanged(p0, p1, p2, p3)
            }
        })
        engine.setCameraIdleCallback(object : Action {
            override fun run() {
                // Event and unit clusters depend on the zoom, so they are rebuilt when it changes.
                if (eventsVisible && trackEvents.isNotEmpty() && selectedEvent == null) showTrackMarkers(trackEvents)
                if (MapSettings.isClustering()) redrawMarkers()
            }
        })
        engine.setOnMapLoadedCallback(object : OnFinishedCallback {
            override fun onFinished() {
                // A gesture ends following the unit and the device location.
                mapFollowing = false
                if (followingLocation) {
                    followingLocation = false
                    locationRequestListener?.onToggle(false)
                }
                mapGestureListener?.onFinished()
            }
        })
        engine.setOnLocationChangeListener(object : OnLocationChangeListener {
            override fun onLocationChange(p0: Double, p1: Double, p2: Int) {
                locationChangeListener?.onLocationChange(p0, p1, p2)
            }
        })
        val markerCallback = object : ResultCallback {
            override fun onResult(result: Any?) {
                onMarkerClick(result)
            }
        }
        engine.setMarkerClickListener(markerCallback)
    }

    private fun onEngineReady() {
        val engine = mapView ?: return
        if (!applySession(engine)) return
        mapReady = true
        if (showMyLocation) showDeviceLocation(false)
        mapReadyListener?.onMapReady()
    }

    /**
     * Base layer, zoom range, labels, traffic, render overlay and paddings from the settings
     * and the session.
     */
    private fun applySession(engine: MapView2): Boolean {
        val context = activity ?: return false
        val layer = currentLayer(context)
        val store = dataStore
        val baseUrl = store?.getServerUrl()?.trimEnd('/') ?: ""
        val sid = store?.getSessionId() ?: ""
        engine.addTileLayer(layer, baseUrl, sid, 0L, false)
        engine.setMapPadding(MIN_ZOOM, TileUrlProvider.getMaxZoom(layer))
        engine.setMyLocationEnabled(store?.isUnitNamesShown() ?: true)
        engine.setTrafficEnabled(true)
        engine.setGesturesEnabled(gesturesEnabled)
        engine.setCompassEnabled(trafficLayer && (store?.isTrafficShown() ?: false))
        if (showGeoFences || trackingEnabled) engine.setTileParams(baseUrl, sid)
        if (padding.any { it != 0 }) engine.animateBounds(padding[0], padding[1], padding[2], padding[3], false)
        return true
    }

    /**
     * Unit taps report the unit's MapUnitMarker to the marker-click listener; event and cluster
     * taps report the MapEvent, EventCluster or BuildBusStopResult to the map listener. Engines
     * that report a marker's numeric id (VTM: unit id, or event start time) are resolved here;
     * VTM hands back a cluster marker's MapEvent itself, whose tag is reported. Nothing is
     * reported while a geofence is edited.
     */
    private fun onMarkerClick(result: Any?) {
        if (geoFenceEditMode) return
        val resolved = when (result) {
            is Long -> placedMarkers[result] ?: shownEventMarkers.firstOrNull { it.tag is MapEvent && (it.tag as MapEvent).event.from?.timeMs == result }?.tag
            is MapEvent -> result.tag
            else -> result
        }
        when (resolved) {
            is MapUnitMarker -> markerClickListener?.onResult(resolved)
            is MapEvent, is EventCluster, is BuildBusStopResult -> mapListener?.onResult(resolved)
        }
    }

    fun isMapReady(): Boolean = mapReady

    fun setOnMapReadyListener(listener: OnMapReadyListener?) {
        mapReadyListener = listener
        if (mapReady) listener?.onMapReady()
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraChangeListener = listener
    }

    fun setOnLocationChangeListener(listener: OnLocationChangeListener?) {
        locationChangeListener = listener
    }

    fun setMapGestureListener(listener: OnFinishedCallback?) {
        mapGestureListener = listener
    }

    fun setLocationRequestListener(listener: OnToggleListener?) {
        locationRequestListener = listener
    }

    fun setMapListener(listener: ResultCallback?) {
        mapListener = listener
    }

    fun setMarkerClickListener(listener: ResultCallback?) {
        markerClickListener = listener
    }

    /**
     * Runs instead of the default centring when the centre (or search) button is pressed.
     */
    fun setClickAction(action: () -> kotlin.Unit) {
        clickAction = action
    }

    /**
     * With true the traffic layer follows the traffic setting; false turns it off.
     */
    fun setTrafficLayer(enabled: Boolean) {
        trafficLayer = enabled
        if (mapReady) mapView?.setCompassEnabled(enabled && (dataStore?.isTrafficShown() ?: false))
    }

    fun setButtonsVisible(visible: Boolean) {
        buttonsVisible = visible
        updateButtons()
    }

    fun setCenterButtonVisible(visible: Boolean) {
        centerButtonVisible = visible
        updateButtons()
    }

    fun setSearchVisible(visible: Boolean) {
        searchVisible = visible
        updateButtons()
    }

    fun setLocationButtonVisible(visible: Boolean) {
        locationButtonVisible = visible
        updateButtons()
    }

    fun setZoomButtonsVisible(visible: Boolean) {
        zoomButtonsVisible = visible
        updateButtons()
    }

    /**
     * The address line shows the coordinates of the map centre.
     */
    fun setAddressVisible(visible: Boolean) {
        addressVisible = visible
        updateButtons()
        if (visible && mapReady) getCameraPosition().let { updateAddress(it.latitude, it.longitude) }
    }

    fun setCenterMarkerVisible(visible: Boolean) {
        centerMarkerVisible = visible
        updateButtons()
    }

    fun setUnitsVisible(visible: Boolean) {
        unitsVisible = visible
        if (!visible) {
            clearUnitMarkers()
        } else if (mapReady) {
            addUnitMarkers(unitMarkerList)
        }
    }

    fun setGesturesEnabled(enabled: Boolean) {
        gesturesEnabled = enabled
        mapView?.setGesturesEnabled(enabled)
    }

    /**
     * While a geofence is edited the map buttons are hidden and marker taps are not reported.
     */
    fun setGeoFenceEditMode(enabled: Boolean) {
        geoFenceEditMode = enabled
        updateButtons()
    }

    /**
     * Shows the server's render overlay (geofences and tracks) above the base map.
     */
    fun setTrackingEnabled(enabled: Boolean) {
        trackingEnabled = enabled
        if (!mapReady) return
        if (enabled || showGeoFences) {
            val store = dataStore
            mapView?.setTileParams(store?.getServerUrl()?.trimEnd('/') ?: "", store?.getSessionId() ?: "")
        } else {
            mapView?.clearOverlays()
        }
    }

    /**
     * The screen holding the map became the visible one (true) or was covered (false). Shown
     * again, the map takes up the settings and the session that may have changed meanwhile.
     */
    override fun setBlockScreenEnabled(enabled: Boolean) {
        if (enabled) reloadSession()
    }

    /**
     * While following, every unit marker added is centred on.
     */
    fun setMapFollowing(following: Boolean) {
        mapFollowing = following
    }

    /**
     * The panel over the map counts as expanded when its padding takes half the map or more,
     * and as collapsed when it takes a quarter or less.
     */
    fun isPanelExpanded(): Boolean {
        val height = rootView?.height ?: return false
        return height > 0 && padding[3] >= height / 2
    }

    fun isPanelCollapsed(): Boolean {
        val height = rootView?.height ?: return false
        return height > 0 && padding[3] <= height / 4
    }

    /**
     * Applies the current session again: base layer, render overlay and markers.
     */
    fun reloadSession() {
        val engine = mapView ?: return
        if (!mapReady || !applySession(engine)) return
        val markers = placedMarkers.values.toList()
        markers.forEach { engine.removeMarkerOverlay(it) }
        placedMarkers.clear()
        markers.forEach { addUnitMarker(it) }
        if (trackEvents.isNotEmpty()) showTrackMarkers(trackEvents)
    }

    /**
     * Paddings in pixels that the map keeps free, for panels drawn over it. The same paddings
     * again (a panel laid out anew) leave the map alone, so a running camera move goes on.
     */
    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean = false) {
        val changed = !padding.contentEquals(intArrayOf(left, top, right, bottom))
        padding[0] = left
        padding[1] = top
        padding[2] = right
        padding[3] = bottom
        if (mapReady && changed) mapView?.animateBounds(left, top, right, bottom, animate)
    }

    /**
     * X values are longitudes, Y values latitudes.
     */
    fun zoomToBounds(minX: Double, minY: Double, maxX: Double, maxY: Double, paddingPx: Int) {
        fitBounds(GeoRect(GeoPoint(minY, minX), GeoPoint(maxY, maxX)), paddingPx)
    }

    fun fitBounds(bounds: GeoRect, paddingPx: Int) {
        mapView?.moveCameraToRegion(bounds, paddingPx)
    }

    fun moveCamera(position: CameraPosition2) {
        mapView?.moveCamera(position)
    }

    fun getCameraPosition(): CameraPosition2 = mapView?.getCameraPosition() ?: CameraPosition2()

    fun screenToLatLng(x: Float, y: Float): GeoPoint? = if (mapReady) mapView?.toLatLng(x, y) else null

    fun toScreenPoint(latitude: Double, longitude: Double): Point? =
        if (mapReady) mapView?.toScreenPoint(latitude, longitude) else null

    private fun zoomBy(delta: Float) {
        val position = getCameraPosition()
        position.zoom += delta
        moveCamera(position)
    }

    /**
     * The screen's own action runs if it set one; else a host that refreshes (OnRefreshListener)
     * centres its own way; else all unit markers are fitted.
     */
    private fun onCenterButtonClick() {
        val action = clickAction
        val host = parentController as? OnRefreshListener
        if (action != null) {
            action()
        } else if (host != null) {
            host.onRefreshCompleted()
        } else if (placedMarkers.isNotEmpty()) {
            mapView?.showMarkers(placedMarkers.values.toList())
        }
    }

    private fun onLocationButtonClick() {
        val context = activity ?: return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showDeviceLocation(true)
        } else {
            MapListener.setInstanceId(instanceId)
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDeviceLocation(true)
        }
    }

    /**
     * Puts the device's last known location on the map; with center the camera follows it until
     * the next gesture.
     */
    @SuppressLint("MissingPermission")
    private fun showDeviceLocation(center: Boolean) {
        val context = activity ?: return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        val last = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time } ?: return
        val location = Location(last.latitude, last.longitude, last.accuracy, last.bearing)
        val engine = mapView ?: return
        val marker = myLocationMarker
        myLocationMarker = if (marker == null) {
            engine.addUnitMarker(location, ViewUtils.bitmapOf(context, R.drawable.ic_my_location))
        } else {
            engine.updateMarkerPosition(marker, location)
        }
        if (center) {
            myLocationMarker?.let { engine.setMarkerVisible(it, false) }
            followingLocation = true
            locationRequestListener?.onToggle(true)
        }
    }

    private fun updateAddress(latitude: Double, longitude: Double) {
        if (!addressVisible) return
        rootView?.findViewById<TextView>(R.id.addressText)?.text =
            String.format(Locale.US, "%.5f, %.5f", latitude, longitude)
    }

    private fun updateButtons() {
        val view = rootView ?: return
        val buttons = buttonsVisible && !geoFenceEditMode
        view.findViewById<View>(R.id.zoomInButton).visibility = visibleOrGone(buttons && zoomButtonsVisible)
        view.findViewById<View>(R.id.zoomOutButton).visibility = visibleOrGone(buttons && zoomButtonsVisible)
        view.findViewById<View>(R.id.locationButton).visibility = visibleOrGone(buttons && locationButtonVisible)
        view.findViewById<View>(R.id.centerButton).visibility = visibleOrGone(buttons && centerButtonVisible)
        view.findViewById<View>(R.id.searchButton).visibility = visibleOrGone(buttons && searchVisible)
        view.findViewById<TextView>(R.id.addressText).visibility = visibleOrGone(addressVisible)
        view.findViewById<ImageView>(R.id.centerMarker).visibility = visibleOrGone(centerMarkerVisible)
    }

    private fun visibleOrGone(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    /**
     * Keeps the markers the screen wants shown; subclasses decide when they are drawn.
     */
    open fun setUnitMarkers(unitMarkers: List<MapUnitMarker>) {
        unitMarkerList = unitMarkers
    }

    /**
     * Shows exactly these unit markers: markers of other units are removed, known units move.
     * With clustering on, units closer than a marker's size share one cluster marker.
     */
    fun addUnitMarkers(unitMarkers: List<MapUnitMarker>) {
        unitMarkerList = unitMarkers
        if (!mapReady || !unitsVisible) return
        clearUnitClusters()
        val shown = if (MapSettings.isClustering()) clusterUnits(unitMarkers) else unitMarkers
        val ids = shown.map { it.id }.toSet()
        placedMarkers.values.filter { it.id !in ids }.forEach { mapView?.removeMarkerOverlay(it) }
        placedMarkers.keys.retainAll(ids)
        shown.forEach { addUnitMarker(it) }
    }

    /**
     * Places a cluster marker for every group of close units and returns the units left alone.
     */
    private fun clusterUnits(unitMarkers: List<MapUnitMarker>): List<MapUnitMarker> {
        val engine = mapView ?: return unitMarkers
        val context = activity ?: return unitMarkers
        val cell = CLUSTER_CELL_DEGREES / Math.pow(2.0, engine.getZoom().toDouble())
        val single = mutableListOf<MapUnitMarker>()
        for (group in unitMarkers.groupBy { Pair(Math.floor(it.latitude / cell), Math.floor(it.longitude / cell)) }.values) {
            if (group.size == 1 || group.any { it.isSelected }) {
                single.addAll(group)
                continue
            }
            val cluster = engine.addMarkerAt(group.map { it.latitude }.average(), group.map { it.longitude }.average())
            cluster.tag = BuildBusStopResult(group)
            engine.setClusterIcon(cluster, ViewUtils.createLabel(group.size.toString(), context.resources.displayMetrics.density,
                ViewUtils.color(context, R.color.colorPrimary)))
            unitClusters.add(cluster)
        }
        return single
    }

    private fun clearUnitClusters() {
        unitClusters.forEach { mapView?.removeMarker(it) }
        unitClusters.clear()
    }

    /**
     * Takes every unit marker and unit cluster off the map.
     */
    fun clearUnitMarkers() {
        placedMarkers.values.forEach { mapView?.removeMarkerOverlay(it) }
        placedMarkers.clear()
        clearUnitClusters()
    }

    /**
     * Draws the unit markers again, so a changed selection is shown.
     */
    fun redrawMarkers() {
        val markers = placedMarkers.values.toList()
        clearUnitMarkers()
        addUnitMarkers(if (unitMarkerList.isNotEmpty()) unitMarkerList else markers)
    }

    /**
     * The selected unit's marker is drawn above the others.
     */
    var selectedMarker: MapUnitMarker? = null
        set(value) {
            field = value
            unitMarkerList.forEach { it.isSelected = it.id == value?.id }
            value?.isSelected = true
        }

    /**
     * Fits every unit marker on the map into view, drawing the kept ones if none is placed.
     */
    fun zoomToAllUnits() {
        val markers = if (unitMarkerList.isNotEmpty()) unitMarkerList else placedMarkers.values.toList()
        if (placedMarkers.isEmpty()) addUnitMarkers(markers)
        if (mapReady && markers.isNotEmpty()) mapView?.showMarkers(markers)
    }

    /**
     * Takes the event markers and event shapes off the map.
     */
    fun clearEventMarkers() {
        val engine = mapView ?: return
        shownEventMarkers.forEach { engine.removeMarker(it) }
        shownEventMarkers.clear()
        trackEvents = emptyList()
        clearOverlays()
    }

    /**
     * Hides the event markers, or shows the last ones again.
     */
    fun setEventsVisible(visible: Boolean) {
        eventsVisible = visible
        if (visible) {
            if (trackEvents.isNotEmpty()) showTrackMarkers(trackEvents)
        } else {
            val engine = mapView ?: return
            shownEventMarkers.forEach { engine.removeMarker(it) }
            shownEventMarkers.clear()
        }
    }

    /**
     * Whether the map under the status bar is light (day mode on a drawn map); null before the
     * map is ready.
     */
    fun isStatusBarLight(): Boolean? {
        val context = activity ?: return null
        if (!mapReady) return null
        val night = (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
        val layer = currentLayer(context)
        return !night && layer != MapLayer.GOOGLE_MAPS_SATELLITE && layer != MapLayer.GOOGLE_MAPS_HYBRID
    }

    /**
     * Builds the marker of a unit that has a position, or returns null. Without labels the
     * name and driver labels are left off.
     */
    fun buildUnitMarker(unit: Unit, isSelected: Boolean, showLabels: Boolean = true): MapUnitMarker? {
        val engine = mapView ?: return null
        if (!mapReady || unit.position == null) return null
        val marker = engine.addMarkerForUnit(unit, isSelected)
        builtUnits[unit.id] = unit
        if (!showLabels) {
            marker.nameLabel = null
            marker.driverLabel = null
        }
        marker.setSelected(isSelected)
        return marker
    }

    /**
     * Puts a unit marker on the map, replacing the one of the same unit.
     */
    fun addUnitMarker(marker: MapUnitMarker) {
        val engine = mapView ?: return
        val context = activity ?: return
        if (!mapReady || !marker.isVisible) return
        placedMarkers.remove(marker.id)?.let { engine.removeMarkerOverlay(it) }
        // The engines turn a marker's map objects into placed ones, so a marker placed before
        // gets fresh map objects from its unit.
        val placed = if (placedOnce.contains(marker)) rebuild(marker) else marker
        engine.setMarkerIcon(placed, ViewUtils.bitmapOf(context, R.drawable.ic_car_default))
        placedOnce.add(placed)
        placedMarkers[placed.id] = placed
        if (mapFollowing) centerOnUnitMarker(placed, false)
    }

    private fun rebuild(marker: MapUnitMarker): MapUnitMarker {
        val unit = builtUnits[marker.id] ?: return marker
        val fresh = mapView?.addMarkerForUnit(unit, marker.isSelected) ?: return marker
        fresh.isSelected = marker.isSelected
        if (marker.nameLabel == null) fresh.nameLabel = null
        if (marker.driverLabel == null) fresh.driverLabel = null
        return fresh
    }

    /**
     * Builds and places a unit's marker; withStartMapPosition also centres the map on it.
     */
    fun addUnitMarker(unit: Unit, withStartMapPosition: Boolean): MapUnitMarker? {
        val marker = buildUnitMarker(unit, true) ?: return null
        addUnitMarker(marker)
        if (withStartMapPosition) centerOnUnitMarker(marker, true)
        return marker
    }

    /**
     * With zoomIn the map also zooms to street level.
     */
    fun centerOnUnitMarker(marker: MapUnitMarker, zoomIn: Boolean) {
        if (!mapReady) return
        mapView?.setMarkerSelected(marker, zoomIn)
    }

    /**
     * Shows an event shape (trip, speeding or single event) on the map.
     */
    fun onEventSelected(shape: EventMarker) {
        mapView?.hideShape(shape)
        shownShapes.add(shape)
    }

    /**
     * Takes an event shape off the map.
     */
    fun onEventMarker(shape: EventMarker) {
        mapView?.removeShape(shape)
        shownShapes.remove(shape)
    }

    fun centerOnEvent(shape: EventMarker) {
        mapView?.addShape(shape)
    }

    fun UnitEvent.createTripEvent(): EventMarker? = if (mapReady) mapView?.createShape(this) else null

    fun getMapEvent(event: UnitEvent): MapEvent? {
        if (!mapReady) return null
        return mapView?.createEventMarker(event)
    }

    /**
     * Shows the events as markers. Events closer than a marker's size at the current zoom are
     * drawn as one cluster marker whose tap reports an EventCluster.
     */
    fun showTrackMarkers(events: List<MapEvent>) {
        val engine = mapView ?: return
        val context = activity ?: return
        trackEvents = events
        selectedEvent = null
        engine.clearMap()
        shownEventMarkers.forEach { engine.removeMarker(it) }
        shownEventMarkers.clear()
        val cell = CLUSTER_CELL_DEGREES / Math.pow(2.0, engine.getZoom().toDouble())
        val groups = events.groupBy { Pair(Math.floor(it.latitude / cell), Math.floor(it.longitude / cell)) }
        for (group in groups.values) {
            if (group.size == 1) {
                val event = group.first()
                event.tag = event
                engine.setClusterIcon(event, BitmapUtil.create(context, event.event))
                shownEventMarkers.add(event)
            } else {
                val cluster = engine.addMarkerAt(group.map { it.latitude }.average(), group.map { it.longitude }.average())
                cluster.tag = EventCluster(group)
                engine.setClusterIcon(cluster, ViewUtils.createLabel(group.size.toString(), context.resources.displayMetrics.density,
                    ViewUtils.color(context, R.color.colorPrimary)))
                shownEventMarkers.add(cluster)
            }
        }
    }

    /**
     * Centres on one event and hides the other pins until clearOverlays.
     */
    fun selectMapEvent(event: MapEvent) {
        selectedEvent = event
        mapView?.selectMarker(event)
    }

    /**
     * Takes the shown event shapes off and shows the pins that selectMapEvent hid.
     */
    fun clearOverlays() {
        val engine = mapView ?: return
        shownShapes.forEach { engine.removeShape(it) }
        shownShapes.clear()
        selectedEvent = null
        engine.clearMap()
    }

    /**
     * Start and finish pins of a track.
     */
    fun drawSegment(from: com.jalberix.wialon.domain.entities.Point, to: com.jalberix.wialon.domain.entities.Point) {
        val start = GeoPoint(from.latitude ?: return, from.longitude ?: return)
        val finish = GeoPoint(to.latitude ?: return, to.longitude ?: return)
        mapView?.fitBounds(start, finish, start == finish)
    }

    // The same operations under the other names the screens call them by.
    fun setMapReadyCallback(listener: OnMapReadyListener?) = setOnMapReadyListener(listener)
    fun setCameraMoveListener(listener: OnCameraChangeListener?) = setOnCameraChangeListener(listener)
    fun setLocationChangeListener(listener: OnLocationChangeListener?) = setOnLocationChangeListener(listener)
    fun setMapEventListener(listener: OnLocationChangeListener?) = setOnLocationChangeListener(listener)
    fun setOnMapClickListener(listener: OnLocationChangeListener?) = setOnLocationChangeListener(listener)
    fun setListener(listener: ResultCallback?) = setMapListener(listener)
    fun setClusterClickListener(listener: ResultCallback?) = setMapListener(listener)
    fun setUnitClickListener(listener: ResultCallback?) = setMarkerClickListener(listener)
    fun setOnUnitClickListener(listener: ResultCallback?) = setMarkerClickListener(listener)
    fun setTrackCallback(callback: ResultCallback?) = setMarkerClickListener(callback)
    fun applyMapPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean) = setMapPadding(left, top, right, bottom, animate)
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) = setMapPadding(left, top, right, bottom)
    fun setVisiblePadding(left: Int, top: Int, right: Int, bottom: Int) = setMapPadding(left, top, right, bottom)
    fun zoomToFit(left: Int, top: Int, right: Int, bottom: Int) = setMapPadding(left, top, right, bottom)
    fun moveCamera(left: Int, top: Int, right: Int, bottom: Int) = setMapPadding(left, top, right, bottom)
    fun setMapPadding(top: Int, bottom: Int) = setMapPadding(0, top, 0, bottom)
    fun setCameraPosition(position: CameraPosition2) = moveCamera(position)
    fun setMapGesturesEnabled(enabled: Boolean) = setGesturesEnabled(enabled)
    fun setMyLocationVisible(visible: Boolean) = setLocationButtonVisible(visible)
    fun setZoomInVisible(visible: Boolean) = setZoomButtonsVisible(visible)
    fun setMarkersVisible(visible: Boolean) = setUnitsVisible(visible)
    fun setFollowUnitEnabled(enabled: Boolean) = setMapFollowing(enabled)
    fun createUnitMarker(unit: Unit, isSelected: Boolean = false): MapUnitMarker? = buildUnitMarker(unit, isSelected)
    fun drawMarkers(unitMarkers: List<MapUnitMarker>) = addUnitMarkers(unitMarkers)
    fun moveCameraToMarker(marker: MapUnitMarker) = centerOnUnitMarker(marker, false)
    fun centerOnMarker(marker: MapUnitMarker, animate: Boolean = true) = centerOnUnitMarker(marker, false)
    fun moveToMarker(marker: MapUnitMarker, zoomIn: Boolean) = centerOnUnitMarker(marker, zoomIn)
    fun selectMarker(marker: MapUnitMarker) {
        selectedMarker = marker
    }
    fun screenToLatLng(x: Number, y: Number): GeoPoint? = screenToLatLng(x.toFloat(), y.toFloat())

    companion object {
        private const val KEY_SHOW_MY_LOCATION = "BaseMapController.showMyLocation"
        private const val KEY_SHOW_GEOFENCES = "BaseMapController.showGeoFences"
        private const val KEY_SHOW_UNITS = "BaseMapController.showUnits"
        private const val KEY_TRACK_MODE = "BaseMapController.trackMode"
        private const val ENGINE_TAG = "BaseMapController.engine"
        private const val LOCATION_PERMISSION_REQUEST = 7301
        private const val MIN_ZOOM = 2
        /** Cluster cell at zoom 0, in degrees; it halves with every zoom level. */
        private const val CLUSTER_CELL_DEGREES = 90.0

        /**
         * Google maps where Play services are there, the VTM tile map elsewhere (also when the
         * check itself fails, as it does without the Play services manifest entries).
         */
        fun getDefaultMapType(context: Context): MapTypeHelper.MapType {
            val available = try {
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
            } catch (e: Exception) {
                false
            }
            return if (available) MapTypeHelper.MapType.MAP_GOOGLE else MapTypeHelper.MapType.MAP_VTM
        }
    }

    class MapTypeHelper {
        enum class MapType {
            MAP_GOOGLE,
            MAP_VTM
        }
    }
}
