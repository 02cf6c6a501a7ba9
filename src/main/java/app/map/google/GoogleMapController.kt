/*
 * Adapts a Google Maps MapView to the app's MapView2 interface inside a Conductor controller. It
 * inflates a view or reuses one cached in the activity, gets the GoogleMap asynchronously, routes
 * the map's camera, click and marker callbacks to listener fields set through the interface, and
 * offers camera, marker, polyline and tile-layer operations. Many marker methods work in two
 * steps: create-methods store MarkerOptions or PolylineOptions in the app's marker objects, and
 * later calls add them to the map and replace those fields with the live Marker or Polyline, which
 * the removal methods check for. Tile overlays, the tile provider and the disk cache live in the
 * companion object, so all instances share them and they outlive view recreation.
 */
package app.map.google

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.jakewharton.disklrucache.DiskLruCache as DiskCache
import mapcamera.CameraPosition2
import app.map.markers.EventMapObjects
import app.map.markers.EventMarker
import app.event.EventType
import app.map.markers.GeoPoint
import app.map.markers.GeoRect
import app.map.markers.MapEvent
import app.map.markers.MapUnitMarker
import app.map.MapLayer
import app.map.MapView2
import app.map.OnCameraChangeListener
import app.map.OnFinishedCallback
import app.map.OnLocationChangeListener
import app.map.ResultCallback
import app.map.OnMapReadyListener
import app.map.OnMarkerSelectedListener
import app.map.OnUnitClickListener
import app.map.OnUnitSelectedListener
import app.map.Action
import app.map.TileUrlProvider
import utils.ViewUtils
import model.Unit as MapUnit
import app.unit.history.BitmapUtil
import app.map.markers.UnitTrace
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.android.gms.maps.model.UrlTileProvider
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class GoogleMapController constructor() : Controller(), MapView2 {

    /**
     * Tile cache directory size, in bytes.
     */
    private val diskCacheSize = 100L * 1024L * 1024L

    /**
     * Last traffic state applied by setCompassEnabled. addTileLayer applies it again after each
     * layer switch, but non-Google layers always turn traffic off.
     */
    private var trafficEnabled = false
    /**
     * Written only by setTrafficEnabled. setMarkerIcon adds a unit's driver label only while this
     * is true.
     */
    private var labelsEnabled = false
    /**
     * Holds the last value passed to setGesturesEnabled.
     */
    private var gesturesEnabled = true



    /**
     * The listener is read in setupGoogleMap when a map arrives, so setting it after the map is
     * ready does not call it for that map.
     */
    override fun setOnMapReadyListener(listener: OnMapReadyListener?) {
        mapReadyListener = listener
    }

    override fun getOnMapReadyListener(): OnMapReadyListener? {
        return mapReadyListener
    }

    private var mapReadyListener: OnMapReadyListener? = null
    /**
     * Becomes true only after the ready listener has run. In the code shown it is read only to
     * build the exception message in addMarkerForUnit.
     */
    private var mapReady = false
    /**
     * Written by setMyLocationEnabled. It decides whether setMarkerIcon adds name labels and which
     * vertical anchor driver labels get.
     */
    private var secondaryMarkersEnabled = false

    /**
     * Stays null until the getMapAsync callback reaches setupGoogleMap, so every call made before
     * then through googleMap?. does nothing.
     */
    private var googleMap: GoogleMap? = null
    private var mapView : MapView? = null

    /**
     * Starts at -1, which no real camera zoom equals, so the first camera move always runs the
     * zoom-change listener.
     */
    private var lastZoomLevel = -1f

    /**
     * Set by fitBounds. clearMap shows it and selectMarker hides it.
     */
    private var finishMarker: Marker? = null




    /**
     * Main-thread job started by addTileLayer that applies the new layer to the map.
     * cancelLayerJobs cancels it.
     */
    private var mapLayerUpdateJob: Job? = null



    /**
     * Animates only once the map exists and reports a camera position. Tilt is always reset to 0,
     * and target, zoom and bearing come from the argument.
     */
    override fun moveCamera(mapCameraPosition: CameraPosition2) {
        if (googleMap?.cameraPosition != null) {
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLng(mapCameraPosition.latitude, mapCameraPosition.longitude)).zoom(mapCameraPosition.zoom).bearing(mapCameraPosition.bearing).tilt(0f).build())
            googleMap?.animateCamera(cameraUpdate)
        }
    }

    /**
     * Runs from the getMapAsync callback in initMapView each time the view is created or reused.
     * It wires every map callback, hides the zoom controls and my-location button, applies the
     * style, and only then stores the map and notifies. googleMap is assigned before the ready
     * listener runs, so the listener can already call the controller's map methods.
     */
    private fun setupGoogleMap(map: GoogleMap) {

        // Every camera move reaches the camera-change and zoom listeners
        map.setOnCameraMoveListener {
            onCameraChanged(map, this)
        }

        // Marker taps are passed to onMarkerClick, whose true result consumes the event.
        map.setOnMarkerClickListener { marker ->
            onMarkerClick(this, marker)
        }

        map.setOnMapClickListener { lng ->
            onMapClick(this, lng)
        }
        map.setOnMapLongClickListener { lng ->
            onMapLongClick(this, lng)
        }

        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false

        // Only gesture-started moves set cameraMoving. The idle listener therefore fires after the
        // user pans or zooms, not after programmatic animations.
        map.setOnCameraMoveStartedListener { reason -> onCameraMoveStarted(this, reason) }
        map.setOnCameraIdleListener {
            onCameraIdle(this)
        }

        // loadRawResourceStyle throws Resources.NotFoundException when the resource is missing. In
        // that case setMapStyle is skipped and the current style stays.
        try {

            // Night mode uses the map style defined in a raw resource file.
            val mapStyleOptions: MapStyleOptions? =
                if ((activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    MapStyleOptions.loadRawResourceStyle(activity!!, R.raw.style_json)
                }
                else {
                    // Passing null to setMapStyle returns the map to its default style, so
                    // switching back to day mode removes the night style.
                    null
                }

            map.setMapStyle(mapStyleOptions)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }

        googleMap = map

        // The listener runs before mapReady becomes true, so label creation inside the listener
        // would still report the map as not ready.
        getOnMapReadyListener()?.onMapReady()
        mapReady = true
    }

    /**
     * Set on a gesture start and cleared when the camera goes idle, so each gesture fires the idle
     * listener at most once.
     */
    private var cameraMoving = false

    /**
     * Fires the listener registered through setOnMapLoadedCallback, and only when a gesture
     * started the movement.
     */
    private fun onCameraIdle(controller: GoogleMapController) {
        if (controller.cameraMoving) {
            controller.cameraMoving = false
            // Fire handler
            val idleListener = controller.getMapIdleListener()
            if (idleListener != null) {
                idleListener.onFinished()
            }
        }
    }

    /**
     * Both the primary and the secondary click listener get the marker's tag. Tags are set only in
     * setMarkerIcon and setClusterIcon, so other markers deliver null. Returning true stops the
     * map's default behaviour of showing an info window and centring on the marker.
     */
    private fun onMarkerClick(controller: GoogleMapController, marker: Marker): Boolean {

        val listener = controller.getMarkerClickListener()
        listener?.onResult(marker.tag)
        val secondaryListener = controller.getSecondaryMarkerClickListener()
        secondaryListener?.onResult(marker.tag)
        return true
    }

    private fun onMapClick(controller: GoogleMapController, lng: LatLng) {
        // Zoom is truncated to an Int, so 14.7 is reported as 14. It is 0 when no map or camera is
        // available.
        val zoom = controller.googleMap?.cameraPosition?.zoom?.toInt() ?: 0

        val listener = controller.getMapClickListener()
        if (listener != null) {
            listener.onLocationChange(lng.latitude, lng.longitude, zoom)
        }
    }

    /**
     * Goes to the listener stored by setOnPointClickListener, using the same truncated zoom as
     * onMapClick.
     */
    private fun onMapLongClick(controller: GoogleMapController, lng: LatLng) {
        val zoom = controller.googleMap?.cameraPosition?.zoom?.toInt() ?: 0

        val listener = controller.getLongClickListener()
        if (listener != null) {
            listener.onMarkerSelected(lng.latitude, lng.longitude, zoom)
        }
    }

    private fun onCameraMoveStarted(controller: GoogleMapController, reason: Int) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            controller.cameraMoving = true
        }
    }

    /**
     * Runs on every camera-move frame. The zoom listener fires whenever the float zoom differs
     * from the last one seen, so a pinch from 14.0 to 14.3 fires it on many frames. The camera
     * listener gets target, zoom and bearing on every frame.
     */
    private fun onCameraChanged(
        map: GoogleMap,
        controller : GoogleMapController
    ) {
        val cameraPosition = map.cameraPosition
        if (controller.lastZoomLevel != cameraPosition.zoom) {
            controller.getZoomChangeListener()?.run()
            controller.lastZoomLevel = cameraPosition.zoom
        }
        val listener = controller.getCameraChangeListener()
        if (listener != null) {
            val target = cameraPosition.target
            listener.onCameraChanged(target.latitude, target.longitude, cameraPosition.zoom, cameraPosition.bearing)
        }

    }

    /**
     * Replaces the shared render overlay. It needs a ready map because of googleMap!!. zIndex 25
     * puts it above the primary and secondary overlays, which use the default zIndex 0.
     */
    override fun setTileParams(baseUrl: String, sessionId: String) {
        if (renderTileOverlay != null) {
            renderTileOverlay?.remove()

            renderTileOverlay = null
        }

        // Passing layerId 0 and the default retina = false gives a density-scaled tile size.
        val provider = createTileProvider(MapLayer.JALBERIX_RENDER, baseUrl, sessionId, 0)

        renderTileOverlay = googleMap!!.addTileOverlay(
            TileOverlayOptions()
                .tileProvider(provider)
                .zIndex(25f)
        )
    }

    /**
     * With retina false and resources available, the tile size is scaled by screen density. For
     * example, density 2.625 gives (256 * 2.625).toInt() = 672 px tiles with scale 2.625. retina
     * true, or a detached controller without resources, gives 256 px tiles and scale 1.
     */
    private fun createTileProvider(layer: MapLayer, baseUrl: String, sid: String = "", layerId: Long = 0L, retina: Boolean = false): TileProvider {
        val tileSize: Int
        val densityScale: Float
        val resources = resources
        if (retina || resources == null) {
            tileSize = 256
            densityScale = 1F
        } else {
            val density = resources.displayMetrics.density
            tileSize = (256 * density).toInt()
            densityScale = density
        }

        val tileProvider = TileProviderHolder(layer, tileSize, densityScale, baseUrl, sid, layerId)
        return tileProvider
    }

    /**
     * Runs on an IO thread inside addTileLayer's class-level lock. It builds a density-scaled
     * provider, opens the shared disk cache once, and wraps the provider in a CachedTileProvider
     * keyed by the layer's name. If the cache cannot be opened, the provider stays uncached.
     */
    private fun initTileProvider(layer: MapLayer, baseUrl: String, sessionId: String, layerId: Long) {
        tileProvider = createTileProvider(layer, baseUrl, sessionId, layerId, false)
        if (tileCache == null) {
            // activity!! throws if the controller is no longer attached to an activity when the IO
            // job runs.
            val appContext = activity!!.applicationContext
            tileCache = openDiskCache(appContext)
        }

        if (tileCache != null) {
            tileProvider = CachedTileProvider(layer.name, tileProvider!!, tileCache!!)
        }

    }

    /**
     * Reuses the view that MainActivity stores under getViewKey(), so the MapView and its map
     * survive controller recreation. On a fresh inflate the shared overlays belong to a previous
     * map and are removed first. MapView.onCreate receives null, so no saved map state is
     * restored.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        var view: View? = (activity as MainActivity).viewsByTag[getViewKey()]?.firstOrNull()

        if (view == null) {
            view = inflater.inflate(R.layout.controller_google_map, container, false)

            // Remove previous tile overlays.
            if (primaryTileOverlay != null) {
                primaryTileOverlay?.remove()
                primaryTileOverlay = null
            }
            if (secondaryTileOverlay != null) {
                secondaryTileOverlay?.remove()
                secondaryTileOverlay = null
            }

            mapView = view?.findViewById(R.id.mapView)
            mapView?.onCreate(null)
        }
        else {
            // Detach the cached view from its previous parent
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
                view.requestLayout()
            }
            mapView = view.findViewById(R.id.mapView)
        }

        // Both paths resume the MapView and request the map again, so setupGoogleMap runs again
        // with current listeners even for a reused view.
        this.initMapView(view!!)
        return view
    }

    /**
     * Stores the attached view under this controller's key so the next onCreateView with the same
     * key reuses it. The MapView resume is forwarded here.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        (activity as MainActivity).viewsByTag[getViewKey()] = mutableSetOf(view)
        mapView?.onResume()
    }

    /**
     * Pauses the MapView before Conductor finishes detaching.
     */
    override fun onDetach(view: View) {
        mapView?.onPause()
        super.onDetach(view)
    }

    /**
     * The callback is stored as the idle listener that onCameraIdle fires after a gesture-driven
     * camera move ends.
     */
    override fun setOnMapLoadedCallback(callback: OnFinishedCallback?) {
        mapIdleListener = callback
    }

    /**
     * Keeps the view cached for reuse and closes the shared tile cache. Nulling the cache makes
     * the next initTileProvider open it again. If close throws, the field stays set.
     */
    override fun onDestroyView(view: View) {
        (activity as MainActivity).viewsByTag[getViewKey()] = mutableSetOf(view)
        if (tileCache != null) {
            try {
                tileCache!!.close()
                tileCache = null
            } catch (_: IOException) {
            }
        }
        super.onDestroyView(view)
    }

    /**
     * Opens a cache in a "tiles" folder under the external cache directory, with app version 1,
     * three values per entry and the 100 MiB limit. Any exception is logged and gives null, and
     * tiles are then served uncached.
     */
    fun openDiskCache(context: Context): DiskCache? {
        try {
            val cacheDir = File(context.externalCacheDir, "tiles")
            return DiskCache.open(cacheDir, 1, 3, diskCacheSize)
        } catch (e: Exception) {
            Log.e("TAG", "Couldn't open disk cache.")
        }
        return null
    }

    /**
     * The Deferred of the latest provider initialisation. The update job in addTileLayer awaits it
     * before touching overlays.
     */
    fun getMapLayerJob() : Deferred<Unit>? {
       return mapLayerInitJob
    }

    /**
     * Cancellation is cooperative. The init job stops only at ensureActive before
     * initTileProvider, and the update job stops at its await or if it has not started yet.
     */
    private fun cancelLayerJobs() {
        val initJob = mapLayerInitJob
        if (initJob != null && initJob.isActive) {
            mapLayerInitJob?.cancel()
        }
        val updateJob = mapLayerUpdateJob
        if (updateJob != null && updateJob.isActive) {
            mapLayerUpdateJob?.cancel()
        }
    }



    /**
     * Unlike the create-methods, this adds a live Marker at once: id -1, empty strings, zIndex 27
     * so it sits above unselected unit markers at 26, and flat so it rotates with the map. Without
     * a map the returned marker has a null mapMarker.
     */
    override fun addUnitMarker(currentLocation: Location, myLocationBitmap: Bitmap) : MapUnitMarker {
        val unitMarker = MapUnitMarker(-1L, currentLocation.latitude, currentLocation.longitude, "", "")
        val options = MarkerOptions()
            .position(LatLng(unitMarker.latitude, unitMarker.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(myLocationBitmap))
            .anchor(0.5f, 0.5f)
            .zIndex(27f)
            .flat(true)
        unitMarker.mapMarker = googleMap?.addMarker(options)
        return unitMarker
    }

    /**
     * Adding 0.999 lets the whole top level be used: a maximum of 18 becomes 18.999. Both values
     * are also stored in the companion, so they are shared by every instance.
     */
    override fun setMapPadding(minZoomLevel: Int, maxZoomLevel: Int) {
        googleMap?.setMinZoomPreference(minZoomLevel.toFloat())
        googleMap?.setMaxZoomPreference(maxZoomLevel + 0.999f)
        minZoom = minZoomLevel
        maxZoom = maxZoomLevel
    }


    /**
     * Removes the current render overlay and then adds a new one built from the given URL and
     * session.
     */
    override fun setAttribution(baseUrl: String, sid: String) {
        clearOverlays()
        setTileParams(baseUrl, sid)
    }

    /**
     * Does nothing when the display, minus the padding on one side, is smaller than 80 dp as
     * converted by ViewUtils.dp. For example, a height of 1920 px with padding 1800 leaves 120 px,
     * which fails whenever 80 dp is more than 120 px. newLatLngBounds throws IllegalStateException
     * before the map has been laid out; that exception is caught and printed.
     */
    override fun moveCameraToRegion(geoRect: GeoRect, padding: Int) {
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        val minSize = ViewUtils.dp(80f)
        if (metrics.heightPixels - padding < minSize || metrics.widthPixels - padding < minSize) {
            return
        }
        val bounds = LatLngBounds(LatLng(geoRect.southWest.latitude, geoRect.southWest.longitude), LatLng(geoRect.northEast.latitude, geoRect.northEast.longitude))
        try {
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
        }
        catch (e : Exception) {
            e.printStackTrace()
        }

    }




    /**
     * Set by fitBounds. clearMap and selectMarker toggle its visibility together with finishMarker
     * and the unit markers.
     */
    private var startMarker: Marker? = null

    /**
     * Reverses selectMarker by making the route start and finish markers and the latest unit
     * markers visible again. Nothing is removed from the map.
     */
    override fun clearMap() {
        startMarker?.isVisible = true
        finishMarker?.isVisible = true
        unitMarkers?.forEach {
            it.isVisible = true
        }
    }

    /**
     * Only cancels pending tile-layer jobs. Marker removal goes through removeMarker,
     * removeMarkerOverlay and removeShape.
     */
    override fun removeAllMarkers() {
        cancelLayerJobs()
    }

    override fun setCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraChangeListener = listener
    }

    override fun setOnPointClickListener(listener: OnMarkerSelectedListener?) {
        longClickListener = listener
    }

    /**
     * The !! throws NullPointerException when called before the map is ready.
     */
    override fun toScreenPoint(lat: Double, lon: Double): Point {
        return googleMap?.projection?.toScreenLocation(LatLng(lat, lon))!!
    }

    override fun setOnMarkerSelectedListener(listener: OnUnitSelectedListener?) {
        unitMarkerListener = listener
    }

    override fun setMarkerClickListener(listener: ResultCallback?) {
        markerClickListener = listener
    }

    /**
     * Removes from the map every polyline that fitShape stored in the trace's UnitTraceHolder. If
     * mapObject holds anything else, nothing happens. The holder stays on the trace afterwards.
     */
    override fun addPolygon(unitTrace: UnitTrace) {
        val mapObject = unitTrace.mapObject
        val holder = mapObject as? UnitTraceHolder
        if (holder != null) {
            val polylines = holder.polylines
            if (polylines != null) {
                for (polyline in polylines) {
                    polyline.remove()
                }
            }
        }

    }

    /**
     * Both moves are instant. A selected marker first sets zoom 16, and the camera is then centred
     * on the marker at whatever zoom is current.
     */
    override fun setMarkerVisible(unitMarker: MapUnitMarker, isSelected: Boolean) {
        if (isSelected) {
            googleMap?.moveCamera(CameraUpdateFactory.zoomTo(16f))
        }
        googleMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(unitMarker.latitude, unitMarker.longitude)))
    }

    /**
     * The model's coordinates always change. The map marker moves only after it has been added and
     * mapMarker holds a live Marker; while it still holds MarkerOptions, only the model changes.
     */
    override fun updateMarkerPosition(
        myLocationMarker: MapUnitMarker,
        currentLocation: Location
    ) : MapUnitMarker {
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude
        if (myLocationMarker.mapMarker != null && myLocationMarker.mapMarker is Marker) {
           val marker = myLocationMarker.mapMarker as Marker
           marker.position = LatLng(currentLocation.latitude, currentLocation.longitude)
        }
        return myLocationMarker

    }

    /**
     * Turns the MarkerOptions stored by addMarkerForUnit into live markers. Each call replaces
     * unitMarkers with a new list, so selectMarker and clearMap afterwards reach only the markers
     * from the latest call. If mapMarker is already a Marker, the method does nothing, not even
     * notify the listener.
     */
    override fun setMarkerIcon(unitMarker: MapUnitMarker, bitmapDescriptor: Bitmap) {
        unitMarkers = ArrayList()
        if (unitMarker.mapMarker != null && unitMarker.mapMarker is MarkerOptions) {
            val options = unitMarker.mapMarker as MarkerOptions
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmapDescriptor))
            // Selected markers get zIndex 27 and others 26, so a selected unit draws on top of the
            // rest.
            options.zIndex(if (unitMarker.isSelected) 27f else 26f)
            val marker = googleMap?.addMarker(options)
            // The !! throws when the map is not ready. The tag copied here is what onMarkerClick
            // passes to the click listeners.
            marker!!.tag = unitMarker.tag
            unitMarker.mapMarker = marker

            unitMarkers?.add(marker)

            // Name labels appear only while secondaryMarkersEnabled is true. Otherwise the options
            // stay in nameLabel and removeMarkerOverlay ignores them.
            if (unitMarker.nameLabel is MarkerOptions && secondaryMarkersEnabled) {
                val nameLabel = googleMap?.addMarker(unitMarker.nameLabel as MarkerOptions)
                unitMarker.nameLabel = nameLabel
                unitMarkers?.add(nameLabel!!)
            }
            val driverLabelOptions = unitMarker.driverLabel
            if (driverLabelOptions is MarkerOptions && labelsEnabled) {

                // A negative v anchor places the label below the point by that many label heights.
                // Without a name label the driver label moves up from -2.8 to -1.8 and takes the
                // name label's slot; with one it stays a row lower.
                driverLabelOptions.anchor(0.5f, if (secondaryMarkersEnabled) -2.8f else -1.8f)

                val driverLabel = googleMap?.addMarker(driverLabelOptions)

                unitMarker.driverLabel = driverLabel

                unitMarkers?.add(driverLabel!!)
            }

            // The selection listener runs only after the marker and its labels are on the map.
            getUnitMarkerListener()?.onUnitSelected(unitMarker)
        }
    }

    /**
     * Removes only the parts that are live Markers; parts still held as options are skipped. The
     * unit-click listener is notified in every case.
     */
    override fun removeMarkerOverlay(unitMarker: MapUnitMarker) {
        if (unitMarker.mapMarker is Marker) {
            (unitMarker.mapMarker as Marker).remove()
        }
        if (unitMarker.nameLabel is Marker) {
            (unitMarker.nameLabel as Marker).remove()
        }
        if (unitMarker.driverLabel is Marker) {
            (unitMarker.driverLabel as Marker).remove()
        }

        getUnitMarkerClickListener()?.onUnitClick(unitMarker)
    }

    /**
     * Returns early on an empty list because LatLngBounds.Builder.build throws when it has no
     * points. A single unit gives a zero-size bounds that would zoom in fully, which the callback
     * then limits.
     */
    override fun showMarkers(unitMarkers: List<MapUnitMarker>) {
        if (unitMarkers.isEmpty()) return
        val builder = LatLngBounds.Builder()
        unitMarkers.forEach {
            builder.include(LatLng(it.latitude, it.longitude))
        }
        val padding = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
        var cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)

        val map = googleMap
        if (map != null) {
            // The zoom limit is applied only when the fit animation finishes. A cancelled
            // animation, for example one interrupted by a user gesture, keeps the fitted zoom.
            map.animateCamera(cameraUpdate, object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    // Limit the zoom reached by fitting the bounds
                    if (map.cameraPosition.zoom > 16f) {
                        cameraUpdate = CameraUpdateFactory.zoomTo(16f)
                        googleMap?.animateCamera(cameraUpdate)
                    }
                }

                override fun onCancel() {
                }
            })
        }
    }

    /**
     * Live unit markers and labels from the latest setMarkerIcon call. selectMarker hides them and
     * clearMap shows them.
     */
    private var unitMarkers: MutableList<Marker>? = null

    /**
     * Builds options only, and nothing appears on the map until setMarkerIcon. The name label sits
     * one step below the unit at anchor -1.8 and the driver label at -2.8. One driver shows that
     * driver's text; more show the count followed by a localized word, for example "3 " plus the
     * string. A failure while building a label is rethrown as an Exception whose message holds the
     * device model, SDK level and map state.
     */
    override fun addMarkerForUnit(unit: MapUnit, isSelected: Boolean): MapUnitMarker {
       val unitMarker = MapUnitMarker.fromUnit(unit)
       val options = MarkerOptions()
           .position(LatLng(unitMarker.latitude, unitMarker.longitude))
           .anchor(0.5f, 0.5f)
           .zIndex(if (isSelected) 27f else 26f)
       options.flat(true)
       unitMarker.mapMarker = options

       val nameLabel = try {
           createLabelOptions(unitMarker.name, unitMarker.latitude, unitMarker.longitude, isSelected, 0.5f, -1.8f)
       } catch (e : Exception) {
           throw Exception(Build.MODEL + ", " + Build.VERSION.SDK_INT + ", is_map_enable=" + (googleMap != null) + ", is_map_ready=" + (mapReady))
       }
       unitMarker.nameLabel = nameLabel

       val drivers = unitMarker.drivers
       if (!drivers.isNullOrEmpty()) {
           val driverLabel = try {
               val text = if (drivers.size == 1)
                   drivers.first()
               else
                   "${drivers.size} ${activity?.getString(R.string.map_drivers)}"
               createLabelOptions(text, unitMarker.latitude, unitMarker.longitude, isSelected, 0.5f, -2.8f)
           } catch (e : Exception) {
               throw Exception(Build.MODEL + ", " + Build.VERSION.SDK_INT + ", is_map_enable=" + (googleMap != null) + ", is_map_ready=" + (mapReady))
           }
           unitMarker.driverLabel = driverLabel
       }

       return unitMarker
   }

    /**
     * In night mode on a normal, hybrid or satellite map, the outline uses the dark outline
     * colour. Day mode, a terrain or empty map, or a missing map (mapType null) uses white. Screen
     * density is passed so ViewUtils.createLabel can size the bitmap. zIndex follows the same 27
     * or 26 rule as unit markers.
     */
    private fun createLabelOptions(text: String, latitude: Double, longitude: Double, isSelected: Boolean, anchorU: Float, anchorV: Float): MarkerOptions {
        val outlineColor: Int
        if ((activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            val mapType = googleMap?.mapType
            outlineColor = if (mapType == GoogleMap.MAP_TYPE_NORMAL || mapType == GoogleMap.MAP_TYPE_HYBRID || mapType == GoogleMap.MAP_TYPE_SATELLITE)
                ViewUtils.color(activity!!, R.color.unit_name_dark_outline)
            else
                Color.WHITE
        } else {
            outlineColor = Color.WHITE
        }
        val density = activity!!.resources.displayMetrics.density
        val icon = BitmapDescriptorFactory.fromBitmap(
            ViewUtils.createLabel(text, density, ViewUtils.color(activity!!, R.color.colorPrimary), outlineColor)
        )
        return MarkerOptions()
            .position(LatLng(latitude, longitude))
            .anchor(anchorU, anchorV)
            .zIndex(if (isSelected) 27f else 26f)
            .icon(icon)
    }

    /**
     * Stores options without zIndex or icon, so a marker later built from them gets the default
     * zIndex 0.
     */
    override fun addMarkerAt(lat: Double, lon: Double): MapEvent {
        val point = MapEvent.create(lat, lon)
        val options = MarkerOptions()
            .position(LatLng(point.latitude, point.longitude))
            .anchor(0.5f, 0.5f)

        point.mapMarker = options
        return point
    }

    /**
     * Like addMarkerAt but for a unit marker. Only options are stored, centred on the point.
     */
    override fun createMarker(lat: Double, lon: Double): MapUnitMarker {

        val unitMarker = MapUnitMarker.create(lat, lon)
        val options = MarkerOptions()
            .position(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)

        unitMarker.mapMarker = options

        return unitMarker

    }

    /**
     * Event options use zIndex 26 and are flat, so they rotate with the map once they are added.
     */
    override fun createEventMarker(unitEvent: UnitEvent): MapEvent {
        val event = MapEvent.fromUnitEvent(unitEvent)
        val options = MarkerOptions()
            .position(LatLng(event.latitude, event.longitude))
            .anchor(0.5f, 0.5f)
            .zIndex(26f)
            .flat(true)
        event.mapMarker = options
        return event
    }

    /**
     * Trip and total events get start and finish pins plus a track, and speeding events get a
     * highlighted track with hidden pins. Every other type is a single icon marker. The type is
     * resolved again for each comparison.
     */
    override fun createShape(event: UnitEvent): EventMarker {
        return if (EventType.fromType(event.type) == EventType.TRIP || EventType.fromType(event.type) == EventType.TOTAL) {
            buildTripEventMarker(event)
        } else if (EventType.fromType(event.type) == EventType.SPEEDING) {
            buildRouteEventMarker(event, event)
        } else {
            buildPointEventMarker(event)
        }
    }


    /**
     * first() and last() throw NoSuchElementException on an empty track. A one-point track puts
     * both pins at the same spot. An anchor v of 0.9 puts the pin tip just above the bottom of the
     * icon.
     */
    private fun buildTripEventMarker(event: UnitEvent): EventMarker {
        val fromPosition = event.track.first()
        val toPosition = event.track.last()

        val startOptions = MarkerOptions()
            .position(LatLng(fromPosition.latitude, fromPosition.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.bitmapOf(activity!!, R.drawable.ic_route_start)))
            .anchor(0.5f, 0.9f)
        val finishOptions = MarkerOptions()
            .position(LatLng(toPosition.latitude, toPosition.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.bitmapOf(activity!!, R.drawable.ic_route_finish)))
            .anchor(0.5f, 0.9f)

        val trackOptions = PolylineOptions()
            .color(ContextCompat.getColor(activity!!, R.color.event_track))
            .width(ViewUtils.dp(3F))
            .zIndex(27f)
            .geodesic(true)
            .addAll(toLatLngList(event.track))
        return EventMarker(EventMapObjects(startOptions, finishOptions, trackOptions))
    }


    /**
     * Only event2 is read, and createShape passes the same event for both arguments.
     */
    private fun buildRouteEventMarker(event: UnitEvent, event2: UnitEvent): EventMarker {
        val fromPosition = event2.track.first()
        val toPosition = event2.track.last()

        val startOptions = MarkerOptions()
            .position(LatLng(fromPosition.latitude, fromPosition.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.bitmapOf(activity!!, R.drawable.ic_route_start)))
            .anchor(0.5f, 0.9f)
        // The pins are hidden but kept, so addShape can still use their positions to fit the
        // camera around the track.
        startOptions.visible(false)
        val finishOptions = MarkerOptions()
            .position(LatLng(toPosition.latitude, toPosition.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.bitmapOf(activity!!, R.drawable.ic_route_finish)))
            .anchor(0.5f, 0.9f)
        finishOptions.visible(false)
        // The critical-colour track at zIndex 28 draws above trip tracks at 27.
        val trackOptions = PolylineOptions()
            .color(ContextCompat.getColor(activity!!, R.color.background_critical))
            .width(ViewUtils.dp(3F))
            .zIndex(28f)
            .geodesic(true)
            .addAll(toLatLngList(event2.track))

        val unitEventMarker = EventMarker(EventMapObjects(startOptions, finishOptions, trackOptions))

        return unitEventMarker
    }

    private fun toLatLngList(track : List<Position>) : List<LatLng> {
        return track.map { LatLng(it.latitude, it.longitude) }
    }

    /**
     * Uses the event's start coordinates, which must be non-null because of the !!. Theft and
     * fueling events with both diff values set use those instead. No anchor is given, so the icon
     * uses the map's default bottom-centre anchor.
     */
    private fun buildPointEventMarker(event: UnitEvent): EventMarker {
        var lat : Double = event.from!!.latitude!!
        var lon : Double = event.from!!.longitude!!
        if ((EventType.fromType(event.type) == EventType.THEFT || EventType.fromType(event.type) == EventType.FUELING) && event.latDiff != null
            && event.lonDiff != null) {
            lat = event.latDiff!!
            lon = event.lonDiff!!
        }
        val options = MarkerOptions()
            .position(LatLng(lat, lon))
            .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.create(activity!!, event)))
        val unitEventMarker = EventMarker(EventMapObjects(options))

        return unitEventMarker
    }


    /**
     * This secondary listener also receives the tag of every marker click, after the primary
     * listener.
     */
    override fun setOnInfoClickListener(listener: ResultCallback?) {
        secondaryMarkerClickListener = listener
    }

    /**
     * Removes only the parts that are live map objects; parts still held as options are skipped. A
     * null field fails the is-check, so the null checks do not change the result.
     */
    override fun removeShape(eventMarker: EventMarker) {
        if (eventMarker.mapObjects.marker is Marker) {
            (eventMarker.mapObjects.marker as Marker).remove()
        }
        if (eventMarker.mapObjects.finishMarker != null && eventMarker.mapObjects.finishMarker is Marker) {
            (eventMarker.mapObjects.finishMarker as Marker).remove()
        }
        if (eventMarker.mapObjects.polyline != null && eventMarker.mapObjects.polyline is Polyline) {
            (eventMarker.mapObjects.polyline as Polyline).remove()
        }
        if (eventMarker.mapObjects.outline != null && eventMarker.mapObjects.outline is Polyline) {
            (eventMarker.mapObjects.outline as Polyline).remove()
        }

    }

    /**
     * Adds the stored options to the map and replaces each field with the live object. It must run
     * while the fields still hold options, because a second call casts a Marker to MarkerOptions
     * and throws ClassCastException. The finishMarker !! throws when the map is not ready.
     */
    override fun hideShape(eventMarker: EventMarker) {
        val mapObjects = eventMarker.mapObjects
        val markerOptions = mapObjects.marker

        val marker = googleMap?.addMarker(markerOptions as MarkerOptions)
        if (marker != null)
            eventMarker.mapObjects.marker = marker

        if (mapObjects.finishMarker != null) {
            val finishMarker = googleMap?.addMarker(mapObjects.finishMarker as MarkerOptions)
            eventMarker.mapObjects.finishMarker = finishMarker!!

        }
        if (mapObjects.polyline != null) {

            val trackOptions = mapObjects.polyline as PolylineOptions
            // A wider white line at zIndex 26 is drawn under the 3 dp track at 27 or 28, so the
            // track shows a white border.
            val outlineOptions = PolylineOptions()
                .color(ContextCompat.getColor(activity!!, R.color.white))
                .width(ViewUtils.dp(6F))
                .geodesic(true)
                .zIndex(26f)
                .addAll(trackOptions.points)
            val track = googleMap?.addPolyline(trackOptions)
            val outline = googleMap?.addPolyline(outlineOptions)
            eventMarker.mapObjects.polyline = track
            eventMarker.mapObjects.outline = outline

        }
    }

    /**
     * Draws nothing below zoom 13 or without a map. Each segment gets a 6 dp border and a 3 dp
     * line. Alpha starts at 0xFF and drops by 0x11 per segment: 0xFF, 0xEE, 0xDD and so on,
     * reaching 0 at the 16th segment and staying there. Segment order follows the iteration order
     * of the segments map's values.
     */
    override fun fitShape(unitTrace: UnitTrace, lineColor: Int, borderColor: Int) {

        if (googleMap == null || googleMap!!.cameraPosition.zoom < 13) {
            return
        }

        var alpha = 0xFF
        val polylines = ArrayList<Polyline>()
        for (segment in unitTrace.segments.values) {
            val borderOptions = PolylineOptions().width(ViewUtils.dpToPx(6F).toFloat()).color(ColorUtils.setAlphaComponent(borderColor, alpha))
                .zIndex(26f).geodesic(true)
                .addAll(segment.map { LatLng(it.latitude, it.longitude) })
            val lineOptions = PolylineOptions().width(ViewUtils.dpToPx(3F).toFloat()).color(ColorUtils.setAlphaComponent(lineColor, alpha))
                .zIndex(27f).geodesic(true)
                .addAll(segment.map { LatLng(it.latitude, it.longitude) })
            // Each following segment is drawn more transparent
            alpha = maxOf(0, alpha - 0x11)
            val border = if (googleMap != null) googleMap?.addPolyline(borderOptions) else null
            if (border != null)
                polylines.add(border)

            val line = if (googleMap != null) googleMap?.addPolyline(lineOptions) else null
            if (line != null)
                polylines.add(line)
        }
        // With nothing drawn, mapObject keeps its previous value.
        if (polylines.isNotEmpty()) {
            unitTrace.mapObject = UnitTraceHolder(polylines)
        }
    }

    /**
     * Hides the route markers and unit markers before checking the event. An event that is not yet
     * a live Marker leaves everything hidden and the camera unchanged. A live one animates the
     * camera to its position at zoom 16.
     */
    override fun selectMarker(eventMarker: MapEvent) {
        startMarker?.isVisible = false
        finishMarker?.isVisible = false
        unitMarkers?.forEach {
            it.isVisible = false
        }

        if (eventMarker.mapMarker !is Marker) return

        val lastMarker = eventMarker.mapMarker as Marker

        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(lastMarker.position, 16f)
        try {
            googleMap?.animateCamera(cameraUpdate)
        } catch (e : Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Moves every live part of the unit to the same coordinates. The labels keep their anchors, so
     * they stay below the icon. The selection listener runs only when the main marker is live.
     */
    override fun moveMarker(unitMarkerFrom: MapUnitMarker, position: Pair<Double, Double>) {
        if (unitMarkerFrom.mapMarker != null && unitMarkerFrom.mapMarker is Marker) {
            val marker = unitMarkerFrom.mapMarker as Marker
            marker.position = LatLng(position.first, position.second)

            getUnitMarkerListener()?.onUnitSelected(unitMarkerFrom)

        }
        if (unitMarkerFrom.nameLabel != null && unitMarkerFrom.nameLabel is Marker) {
            val marker = unitMarkerFrom.nameLabel as Marker
            marker.position = LatLng(position.first, position.second)

        }
        if (unitMarkerFrom.driverLabel != null && unitMarkerFrom.driverLabel is Marker) {
            val marker = unitMarkerFrom.driverLabel as Marker
            marker.position = LatLng(position.first, position.second)
        }
    }

    /**
     * Adds live markers to the map and stores them in startMarker and finishMarker. The stop
     * variant adds one centred start-stop icon and does not use endPoint. The other variant adds
     * start and finish pins anchored near their tips, at zIndex 27.
     */
    override fun fitBounds(startPoint: GeoPoint, endPoint: GeoPoint, isBluetoothStops: Boolean) {
        if (isBluetoothStops) {
            val options = MarkerOptions().
                position(LatLng(startPoint.latitude, startPoint.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.bitmapOf(activity!!, R.drawable.ic_track_start_stop)))
                .zIndex(27f)
                .anchor(0.5f, 0.5f)
            val marker = googleMap?.addMarker(options)
            startMarker  = marker
        }
        else {
            val startOptions = MarkerOptions()
                .position(LatLng(startPoint.latitude, startPoint.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.bitmapOf(activity!!, R.drawable.ic_route_start)))
                .zIndex(27f)
                .anchor(0.5f, 0.9f)

            val finishOptions = MarkerOptions()
                .position(LatLng(endPoint.latitude, endPoint.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.bitmapOf(activity!!, R.drawable.ic_route_finish)))
                .zIndex(27f)
                .anchor(0.5f, 0.9f)
            val start = googleMap?.addMarker(startOptions)
            startMarker = start
            val finish = googleMap?.addMarker(finishOptions)
            finishMarker = finish
        }
    }

    override fun setOnUnitSelectListener(listener: OnUnitClickListener?) {
        unitMarkerClickListener = listener
    }

    /**
     * Each listener has one setter. setOnPointClickListener fills longClickListener,
     * setOnLocationChangeListener fills mapClickListener, setOnMapLoadedCallback fills
     * mapIdleListener, setOnInfoClickListener fills secondaryMarkerClickListener, and
     * setCameraIdleCallback fills zoomChangeListener.
     */
    private var unitMarkerListener: OnUnitSelectedListener? = null
    private var mapIdleListener: OnFinishedCallback? = null
    private var mapClickListener: OnLocationChangeListener? = null
    private var longClickListener: OnMarkerSelectedListener? = null
    private var markerClickListener: ResultCallback? = null
    private var secondaryMarkerClickListener: ResultCallback? = null
    private var cameraChangeListener: OnCameraChangeListener? = null
    private var zoomChangeListener: Action? = null
    private var unitMarkerClickListener: OnUnitClickListener? = null

    override fun setOnLocationChangeListener(listener: OnLocationChangeListener?) {
        mapClickListener = listener
    }

    /**
     * Keeps the current target and zoom and animates only the bearing to the given value, with
     * tilt reset to 0.
     */
    override fun setZoom(bearing : Float) {
        val cameraPosition = googleMap?.cameraPosition
        if (cameraPosition != null) {
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(cameraPosition.target).zoom(cameraPosition.zoom).bearing(bearing).tilt(0f).build())
            googleMap?.animateCamera(cameraUpdate)

        }
    }

    /**
     * The !! throws NullPointerException when called before the map is ready.
     */
    override fun getVisibleRegion(): GeoRect {
          val visibleRegion = googleMap?.projection?.visibleRegion
          val bounds = visibleRegion!!.latLngBounds
          val southWest = bounds.southwest
          val northEast = bounds.northeast
          return GeoRect(GeoPoint(southWest.latitude, southWest.longitude), GeoPoint(northEast.latitude, northEast.longitude))

     }

    /**
     * Screen coordinates are truncated toward zero, so 10.9 becomes 10. The result is null when no
     * map or projection exists.
     */
    override fun toLatLng(x: Float, y: Float): GeoPoint? {
        return googleMap?.projection?.fromScreenLocation(
            Point(
                x.toInt(),
                y.toInt()
            )
        )?.let {
            GeoPoint(
              it.latitude,
              it.longitude
            )
        }
    }

    /**
     * The action is stored as the zoom listener, which onCameraChanged runs each time the zoom
     * value changes.
     */
    override fun setCameraIdleCallback(listener: Action?) {
        zoomChangeListener = listener
    }

    /**
     * Only stores the flag that setMarkerIcon reads for driver labels. The map itself is not
     * touched.
     */
    override fun setTrafficEnabled(enabled: Boolean) {
        labelsEnabled = enabled
    }

    /**
     * Only stores the flag that setMarkerIcon reads for name labels and the driver label anchor.
     */
    override fun setMyLocationEnabled(enabled: Boolean) {
        secondaryMarkersEnabled = enabled
    }

    /**
     * Without a map, the returned CameraPosition2 keeps its default field values.
     */
    override fun getCameraPosition(): CameraPosition2 {
        val result = CameraPosition2()
        val cameraPosition = googleMap?.cameraPosition
        if (cameraPosition != null) {
            result.latitude = cameraPosition.target.latitude
            result.longitude = cameraPosition.target.longitude
            result.bearing = cameraPosition.bearing

            result.zoom = cameraPosition.zoom
        }

        return result
    }

    /**
     * Returns 0 when no map or camera position exists.
     */
    override fun getZoom(): Float {
      googleMap?.cameraPosition?.zoom?.let {
          return it
      } ?: return 0F
    }

    fun getCameraChangeListener(): OnCameraChangeListener? {
        return cameraChangeListener
    }

    fun getMapClickListener(): OnLocationChangeListener? {
        return mapClickListener
    }

    fun getLongClickListener(): OnMarkerSelectedListener? {
        return longClickListener
    }

    fun getMapIdleListener(): OnFinishedCallback? {
        return mapIdleListener
    }

    fun getZoomChangeListener(): Action? {
        return zoomChangeListener
    }

    fun getMarkerClickListener(): ResultCallback? {
        return markerClickListener
    }

    fun getUnitMarkerClickListener(): OnUnitClickListener? {
        return unitMarkerClickListener
    }

    fun getUnitMarkerListener(): OnUnitSelectedListener? {
        return unitMarkerListener
    }

    fun getSecondaryMarkerClickListener(): ResultCallback? {
        return secondaryMarkerClickListener
    }

    /**
     * Both branches set scroll and zoom gestures to the given value. Rotate and tilt gestures are
     * left unchanged. The MapView's clickable flag follows the same value.
     */
    override fun setGesturesEnabled(enabled: Boolean) {
        gesturesEnabled = enabled
        if (!gesturesEnabled) {
            googleMap?.uiSettings?.isScrollGesturesEnabled = enabled
            googleMap?.uiSettings?.isZoomGesturesEnabled = enabled
            mapView?.isClickable = enabled
        }
        else {
            googleMap?.uiSettings?.isScrollGesturesEnabled = enabled
            googleMap?.uiSettings?.isZoomGesturesEnabled = enabled
            mapView?.isClickable = true
        }
    }

    /**
     * mapType is a nullable Int here only because of the safe call, so this checks that the map
     * exists. Without a map, the stored traffic flag is reset to false and the request is lost.
     */
    override fun setCompassEnabled(enabled: Boolean) {
        if (googleMap?.mapType != null) {
            googleMap?.isTrafficEnabled = enabled
            trafficEnabled = enabled
        } else {
            trafficEnabled = false
        }
    }

    /**
     * Does nothing unless each axis keeps at least 80 dp after both paddings. For example, a width
     * of 1080 px with left and right of 500 each leaves 80 px. The padded path re-applies the
     * current camera position after setting the padding, so the old target is placed in the centre
     * of the padded area. Both paths change the camera instantly.
     */
    override fun animateBounds(left: Int, top: Int, right: Int, bottom: Int, isAnimated: Boolean) {
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        val minSize = ViewUtils.dp(80f)
        if (metrics.heightPixels - top - bottom < minSize || metrics.widthPixels - left - right < minSize) {
            return
        }
        if (isAnimated) {
            if (googleMap?.cameraPosition != null) {
                val cameraPosition = googleMap!!.cameraPosition
                googleMap?.setPadding(left, top, right, bottom)
                val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
                googleMap?.moveCamera(cameraUpdate)
            }
        } else {
            googleMap?.setPadding(left, top, right, bottom)
        }
    }


    /**
     * New options are built on every call, so the is-check always passes. The cluster bitmap is
     * added as a marker at zIndex 26, and its tag is copied for click handling. The !! throws when
     * the map is not ready.
     */
    override fun setClusterIcon(
        trackMapEventMarker: MapEvent,
        bitmapDescriptor: Bitmap
    ) {
        val options = MarkerOptions()
            .position(LatLng(trackMapEventMarker.latitude, trackMapEventMarker.longitude))
            .anchor(0.5f, 0.5f)

        trackMapEventMarker.mapMarker = options
        if (trackMapEventMarker.mapMarker != null && trackMapEventMarker.mapMarker is MarkerOptions) {
            val markerOptions = trackMapEventMarker.mapMarker as MarkerOptions
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapDescriptor))
            markerOptions.zIndex(26f)
            val marker = googleMap?.addMarker(markerOptions)

            marker!!.tag = trackMapEventMarker.tag
            trackMapEventMarker.mapMarker = marker
        }
    }

    private fun initMapView(view : View) {
        mapView?.onResume()
        // getMapAsync delivers the map on the main thread, and the callback continues in
        // setupGoogleMap.
        mapView?.getMapAsync { map ->
            setupGoogleMap(map)
        }
    }

    /**
     * Centres instantly on the marker and keeps tilt and bearing. Zoom becomes 16 when selected
     * and otherwise stays as it is. The !! throws before the map is ready.
     */
    override fun setMarkerSelected(marker: MapUnitMarker, isSelected: Boolean) {
        val cameraPosition = googleMap!!.cameraPosition


        val position = CameraPosition(LatLng(marker.latitude,
            marker.longitude), if (isSelected) 16f else  cameraPosition.zoom,
            cameraPosition.tilt, cameraPosition.bearing)


        val cameraUpdate = CameraUpdateFactory.newCameraPosition(
            position
        )

        googleMap?.moveCamera(cameraUpdate)
    }

    /**
     * GoogleMap.clear removes all markers, polylines and overlays, and then the method returns
     * early if the same Google base type is already shown. For other layers, or for the none type,
     * it builds the tile provider on an IO thread and applies overlays, map type and maximum zoom
     * on the main thread.
     */
    override fun addTileLayer(mapLayer: MapLayer, baseUrl: String, sessionId: String, layerId: Long, cameraAnimation: Boolean) {
        val googleMapType : Int = when (mapLayer) {
            MapLayer.GOOGLE_MAPS_HYBRID -> {
                GoogleMap.MAP_TYPE_HYBRID
            }
            MapLayer.GOOGLE_MAPS_TERRAIN -> {
                GoogleMap.MAP_TYPE_TERRAIN
            }
            MapLayer.GOOGLE_MAPS_SATELLITE -> {
                GoogleMap.MAP_TYPE_SATELLITE
            }
            MapLayer.GOOGLE_MAPS -> {
                GoogleMap.MAP_TYPE_NORMAL
            }
            else -> {
                GoogleMap.MAP_TYPE_NONE
            }
        }

        // Read before clear. It is null without a map, which never matches and so never returns
        // early.
        val previousType: Int? = googleMap?.mapType
        googleMap?.clear()
        if (previousType != null && previousType == googleMapType) {
            if (googleMapType != GoogleMap.MAP_TYPE_NONE) return
        }
        // Sets the JVM-wide http.agent property, which the platform's HTTP stack uses as its
        // default User-Agent header. The value stays set for the whole process after switching
        // away from this layer.
        if (mapLayer == MapLayer.OSM) {
            val osAndVersion = "(" + System.getProperty("os.name") + " / " + System.getProperty("os.version") + " / " + System.getProperty("os.arch") + ")"
            System.setProperty("http.agent", "Android VTM/0.1.0 $osAndVersion")
        }
        // Cancelling first keeps an older, slower layer switch from applying its overlays after a
        // newer one.
        cancelLayerJobs()
        // The class-level lock stops two initialisations from writing the shared provider and
        // cache at the same time. ensureActive inside the lock lets a job that was cancelled while
        // it waited skip the initialisation.
        mapLayerInitJob = GlobalScope.async(Dispatchers.IO) {
            synchronized(GoogleMapController::class.java) {
                ensureActive()
                initTileProvider(mapLayer, baseUrl, sessionId, layerId)
            }
        }

        // If the awaited init job was cancelled, await throws CancellationException and nothing
        // below runs.
        mapLayerUpdateJob = GlobalScope.launch(Dispatchers.Main) {
            getMapLayerJob()?.await()
            try {
                // clear() has already removed these from the map. This nulls the shared references
                // so later code does not reuse them.
                if (primaryTileOverlay != null) {
                    primaryTileOverlay?.remove()
                    primaryTileOverlay = null
                }
                if (secondaryTileOverlay != null) {
                    secondaryTileOverlay?.remove()
                    secondaryTileOverlay = null
                }

                googleMap?.isTrafficEnabled = trafficEnabled


                when (mapLayer) {
                    MapLayer.GOOGLE_MAPS_HYBRID -> {
                        googleMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
                    }
                    MapLayer.GOOGLE_MAPS_SATELLITE -> {
                        googleMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
                    }
                    MapLayer.GOOGLE_MAPS_TERRAIN -> {
                        googleMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    }
                    MapLayer.GOOGLE_MAPS -> {
                        googleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
                    }
                    else -> {
                        googleMap?.isTrafficEnabled = false
                        googleMap!!.mapType = GoogleMap.MAP_TYPE_NONE
                        // This layer alone gets an extra, uncached overlay that uses fixed 256 px
                        // tiles.
                        if (mapLayer == MapLayer.JALBERIX_MAPS) {
                            val provider = createTileProvider(mapLayer, baseUrl, sessionId, layerId, true)
                            secondaryTileOverlay = googleMap!!.addTileOverlay(
                                TileOverlayOptions()
                                    .tileProvider(provider)
                            )
                        }
                        // primaryTileOverlay uses the shared, possibly cached, provider built by
                        // initTileProvider. If initialisation produced none, no primary overlay is
                        // added.
                        if (tileProvider != null)
                        primaryTileOverlay = googleMap!!.addTileOverlay(
                            TileOverlayOptions()
                                .tileProvider(tileProvider!!)
                        )
                    }
                }

                // The second call overrides the first, so a layer maximum of 18 gives an effective
                // limit of 18.999.
                googleMap!!.setMaxZoomPreference(TileUrlProvider.getMaxZoom(mapLayer).toFloat())
                googleMap!!.setMaxZoomPreference(TileUrlProvider.getMaxZoom(mapLayer) + 0.999f)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    /**
     * Written only by addTileLayer and read through getMapLayerJob.
     */
    private var mapLayerInitJob: Deferred<Unit>? = null


    /**
     * Splits the URL template on curly braces once, at construction. A template
     * "a/{Z}/{X}/{Y}.png" becomes "a/", "Z", "/", "X", "/", "Y", ".png". Width and height both use
     * tileSize, and densityScale is passed only to the template builder.
     */
    inner class TileProviderHolder(private val layer: MapLayer, tileSize: Int, densityScale: Float, private val baseUrl: String, sid: String, layerId: Long) :
        UrlTileProvider(tileSize, tileSize) {
        private val urlProvider = TileUrlProvider(layer)
        private val parts: List<String> = Regex("\\{|\\}").split(urlProvider.getTileUrl(sid, densityScale, layerId), 0)

        /**
         * Example: with the parts above, x = 3, y = 5 and zoom 4 give the layer URL followed by
         * "a/4/3/5.png". A G part at zoom 4 gives 13. Any other one-character part, such as "/",
         * is appended unchanged.
         */
        override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
            val builder = StringBuilder()
            builder.append(urlProvider.getLayerUrl(baseUrl))
            for (part in parts) {
                // Single-letter parts are placeholders: X, Y and Z for the tile, G for 17 minus the zoom
                if (part.length == 1) {
                    val placeholder = part[0]
                    if (placeholder == 'X') {
                        builder.append(x)
                        continue
                    }
                    if (placeholder == 'Y') {
                        builder.append(y)
                        continue
                    }
                    if (placeholder == 'Z') {
                        builder.append(zoom)
                        continue
                    }
                    if (placeholder == 'G') {
                        builder.append(17 - zoom)
                        continue
                    }
                }
                builder.append(part)
            }
            try {
                return URL(builder.toString())
            } catch (e: MalformedURLException) {
                // AssertionError is an Error, not an Exception, so it passes through handlers that
                // catch Exception.
                throw AssertionError(e)
            }
        }
    }

    /**
     * Removes the marker only after it has been added; stored options are ignored.
     */
    override fun removeMarker(trackMapEventMarker: MapEvent) {
        if (trackMapEventMarker.mapMarker is Marker) {
            (trackMapEventMarker.mapMarker as Marker) .remove()
        }
    }

    /**
     * Removes the render overlay added by setTileParams. The primary and secondary overlays are
     * not touched.
     */
    override fun clearOverlays() {
        if (renderTileOverlay != null) {
            renderTileOverlay!!.remove()

            renderTileOverlay = null

        }
    }

    /**
     * Needs a live marker, as left by hideShape. A single marker animates to its position at zoom
     * 16. A shape with a live finish marker gets bounds covering start, finish and every track
     * point.
     */
    override fun addShape(eventMarker: EventMarker) {
        if (eventMarker.mapObjects.marker !is Marker) return

        var cameraUpdate : CameraUpdate
        if (eventMarker.mapObjects.finishMarker == null) {
            val marker = eventMarker.mapObjects.marker as Marker
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.position, 16f)
        }
        else {
            if (eventMarker.mapObjects.finishMarker !is Marker) return

            val builder = LatLngBounds.Builder()
            val startMarker  = eventMarker.mapObjects.marker as Marker
            builder.include(startMarker.position)
            val endMarker = eventMarker.mapObjects.finishMarker as Marker
            builder.include(endMarker.position)
            if (eventMarker.mapObjects.polyline != null) {
                val polyline = eventMarker.mapObjects.polyline as Polyline
                val list = polyline.points
                for (point in list) {
                    builder.include(point)
                }
            }

            // The same padding resource as showMarkers; resources!! throws when the controller is
            // detached.
            val padding = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)

            // Fit the bounds to learn the resulting zoom, then restore the previous camera
            val previousPosition = googleMap?.cameraPosition
            try {
                googleMap?.moveCamera(cameraUpdate)
            } catch (e : Exception) {
                e.printStackTrace()
            }

            val fittedPosition = googleMap?.cameraPosition
            if (googleMap != null) {
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(previousPosition!!.target, previousPosition.zoom))
            }

            if (fittedPosition!!.zoom > 16f) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(fittedPosition.target, 16f)
            }
        }
        try {
            googleMap?.animateCamera(cameraUpdate)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Instances whose grandparent controllers share a class also share one cached map view.
     * Without a grandparent, every instance uses the key "Controller".
     */
    fun getViewKey(): String {
        return parentController?.parentController?.javaClass?.name ?: "Controller"
    }

    /**
     * Shared across all instances and across view recreation. Overlays made on an earlier map
     * therefore stay referenced, which is why onCreateView and addTileLayer remove them before
     * adding new ones.
     */
    companion object {
        /**
         * Written by setMapPadding.
         */
        private var minZoom: Int? = null
        private var maxZoom: Int? = null

        private var primaryTileOverlay : TileOverlay? = null
        private var secondaryTileOverlay : TileOverlay? = null
        private var renderTileOverlay : TileOverlay? = null

        private var tileProvider: TileProvider? = null
        private var tileCache: DiskCache? = null
    }

}
