/*
 * Implements the MapView2 map interface on a VTM map view hosted in a Conductor controller,
 * keeping markers, event shapes, unit traces and tile layers in fixed slots of the map's layer
 * list. After onCreateView runs onViewHolderSetup, the list reads: slots 1 and 2 hold base tile
 * layers or UserLocationLayer placeholders, slot 3 holds a render tile layer or placeholder, slots
 * 4 to 7 hold the route outline, route, speeding route and marker overlay, and a gesture layer
 * comes last. Most public methods reach the map through map!!, so they need the view to exist
 * first. addTileLayer swaps the base layers in two coroutines: one opens a disk tile cache shared
 * by all instances, and a main-thread one waits for it and then builds the layers. Camera moves,
 * taps and marker taps are passed on to the listeners stored in the fields.
 */
package app.map.vtm

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.map.Action
import app.map.MapView2
import app.map.OnCameraChangeListener
import app.map.OnFinishedCallback
import app.map.OnLocationChangeListener
import app.map.OnMapReadyListener
import app.map.OnMarkerSelectedListener
import app.map.OnUnitClickListener
import app.map.OnUnitSelectedListener
import app.map.ResultCallback
import app.map.TileUrlProvider
import ch.twotrack.twotrackgpstracking.R
import com.jakewharton.disklrucache.DiskLruCache
import com.jalberix.vtm.AndroidMap
import com.jalberix.vtm.TextureMapView
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import org.oscim.backend.canvas.Paint.Cap
import mapcamera.CameraPosition2
import app.map.markers.EventMapObjects
import app.map.markers.EventMarker
import app.event.EventType
import app.map.markers.GeoPoint
import app.map.markers.GeoRect
import app.map.markers.MapEvent
import app.map.markers.MapUnitMarker
import org.oscim.core.BoundingBox
import org.oscim.core.MapPosition
import org.oscim.core.Point
import org.oscim.core.Tile
import org.oscim.event.Event
import org.oscim.event.MotionEvent
import app.map.markers.UnitTrace
import org.oscim.layers.Layer
import org.oscim.layers.PathLayer
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerSymbol
import java.io.File
import java.io.IOException
import kotlin.math.log2
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import model.Unit
import org.oscim.map.Map
import com.bluelinelabs.conductor.Controller
import org.oscim.renderer.MapRenderer
import org.oscim.layers.marker.MarkerItem as AndroidMarker
import org.oscim.theme.styles.LineStyle
import org.oscim.tiling.source.OkHttpEngine
import org.oscim.tiling.source.UrlTileSource
import org.oscim.tiling.source.bitmap.BitmapTileSource
import app.map.MapLayer
import utils.ViewUtils
import app.unit.history.BitmapUtil
import org.oscim.android.canvas.AndroidBitmap
import org.oscim.android.canvas.AndroidGraphics
import org.oscim.core.GeoPoint as VtmGeoPoint
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.tile.bitmap.BitmapTileLayer

class VtmMapController : Controller(), MapView2 {

    /**
     * Listener slots, filled by the setters below and read through the getters. Several setters
     * write to a field whose name does not match. setOnInfoClickListener fills
     * markerSelectListener, setOnMapLoadedCallback fills mapGestureListener,
     * setOnUnitSelectListener fills routeListener, setOnMarkerSelectedListener fills
     * unitTraceListener, and setOnPointClickListener fills markerSelectListenerSecondary.
     */
    private var mapReadyListener: OnMapReadyListener? = null
    private var markerClickListener: ResultCallback? = null
    private var markerSelectListener: ResultCallback? = null
    private var locationChangeListener: OnLocationChangeListener? = null
    private var cameraIdleCallback: Action? = null
    private var markerSelectListenerSecondary: OnMarkerSelectedListener? = null
    private var cameraChangeListener: OnCameraChangeListener? = null
    private var mapGestureListener: OnFinishedCallback? = null
    private var routeListener: OnUnitClickListener? = null
    private var unitTraceListener: OnUnitSelectedListener? = null
    /**
     * When true, setMarkerIcon also adds a unit's name label, and addMarkerForUnit lifts the
     * driver label one label height higher so the two labels stack.
     */
    private var myLocationEnabled: Boolean = false
    /**
     * Gates whether setMarkerIcon adds a unit's driver label to the marker overlay.
     */
    private var trafficEnabled: Boolean = false
    /**
     * Created in onViewHolderSetup, so it is null until then. Every use goes through ?., so marker
     * calls made before setup do nothing.
     */
    private var markerOverlay: ItemizedLayer? = null
    private var mapView: TextureMapView? = null
    private var map: AndroidMap? = null
    /**
     * These three are assigned only in onViewHolderSetup. removeShape and hideShape touch them
     * directly and throw UninitializedPropertyAccessException if called before the view exists.
     */
    private lateinit var routeOverlay: PathLayer
    private lateinit var speedingRouteOverlay: PathLayer
    private lateinit var routeBgOverlay: PathLayer
    /**
     * Set by animateBounds: paddingLeft takes widthPaddingPercent and paddingTop takes
     * headerHeight. moveCameraToRegion and addShape take their sum off the usable height, and
     * getVisibleRegion uses each one as a share of the view height.
     */
    private var paddingLeft: Int = 0
    private var paddingTop: Int = 0
    /**
     * Last zoom seen by onMapPositionChanged. It starts at -1, so the first update event at any
     * other zoom runs the camera idle callback.
     */
    private var currentZoom: Float = -1f
    /**
     * True when onCreateView inflated a new view. It is false when a cached view was reused, which
     * tells onViewHolderSetup to keep the base layers that view already carries.
     */
    private var firstAttach: Boolean = true
    private var routeVisible: Boolean = true
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, the size limit passed to DiskLruCache.open.
     */
    private val diskCacheSize: Long = 100L * 1024 * 1024
    /**
     * Base layers replaced by addTileLayer. They stay attached until onDestroyView.
     */
    private var overlayTiles: MutableList<Layer> = mutableListOf<Layer>()
    /**
     * mapLayerJob opens the disk cache on the IO dispatcher, and secondaryLayerJob awaits it
     * before touching layers on the main thread. cancelLayerJobs stops whichever of the two is
     * still active.
     */
    private var mapLayerJob: Deferred<kotlin.Unit>? = null
    private var secondaryLayerJob: Job? = null
    /**
     * Both listeners are held in fields so onDestroyView can unbind the same instances it bound. A
     * new lambda there would not match the bound one.
     */
    private val inputListener = Map.InputListener { e, motionEvent -> onMapMoved(e, motionEvent) }
    private val updateListener = Map.UpdateListener { e, mapPosition -> onMapPositionChanged(e, mapPosition) }

    /**
     * The state here is shared by every controller instance. Opening and closing tileCache is
     * guarded by synchronized(Companion) in setupTileSourceTemp and onDestroyView. tileSourceCache
     * wraps the opened cache and is attached to tile sources in createTileLayer.
     */
    companion object {
        private var tileCache: DiskLruCache? = null
        private var tileSourceCache: TileSource? = null

        /**
         * Builds a tile URL path by walking the source's tilePath tokens. A token that is exactly
         * "X", "Y" or "Z" is replaced by the tile coordinate after the source's own converter, and
         * any other token is copied as is. For example, tokens "/", "Z", "/", "X", "/", "Y",
         * ".png" with zoom 5, x 17 and y 11, and converters that return the value unchanged, give
         * "/5/17/11.png". A "G" token at zoom 5 gives 12.
         */
        private fun buildTilePath(tileSource: UrlTileSource, tile: Tile): String {
            val builder = StringBuilder()
            for (s in tileSource.tilePath) {
                when {
                    s.length == 1 && s[0] == 'X' -> builder.append(tileSource.tileXToUrlX(tile.tileX))
                    s.length == 1 && s[0] == 'Y' -> builder.append(tileSource.tileYToUrlY(tile.tileY))
                    s.length == 1 && s[0] == 'Z' -> builder.append(tileSource.tileZToUrlZ(tile.zoomLevel.toInt()))
                    // 'G' is replaced with 17 minus the zoom level
                    s.length == 1 && s[0] == 'G' -> builder.append(17 - tileSource.tileZToUrlZ(tile.zoomLevel.toInt()))
                    else -> builder.append(s)
                }
            }
            return builder.toString()
        }
    }

    /**
     * Runs on every input event from the map; the event and motion arguments are not read. Zoom
     * comes from the viewport scale as log2, so scale 65536 gives 16. The gesture callback runs
     * first, then the camera change listener gets the centre and zoom with a bearing of 0.
     */
    private fun onMapMoved(e: Event, motionEvent: MotionEvent) {
        val xy = getCameraState()
        val zoom = log2(xy.scale).toFloat()

        getMapGestureListener()?.onFinished()
        getCameraChangeListener()?.onCameraChanged(xy.latitude, xy.longitude, zoom, 0f)

    }

    /**
     * Acts only on UPDATE_EVENT. Because zoom is a float, any fractional change during a pinch
     * counts as a new zoom and runs the idle callback once for that update. The camera change
     * listener is called on every update, whether or not the zoom changed.
     */
    private fun onMapPositionChanged(e: Event, state: MapPosition) {
        if (e == Map.UPDATE_EVENT) {
            val xy = getCameraState()
            val zoom = log2(xy.scale).toFloat()

            if (this.currentZoom != zoom) {
                getCameraIdleCallback()?.run()
                currentZoom = zoom
            }

            getCameraChangeListener()?.onCameraChanged(xy.latitude, xy.longitude, zoom, 0f)

        }
    }

    /**
     * Animates to the given position and forces a redraw. Both calls are skipped when the map is
     * null.
     */
    private fun applyCamera(state: MapPosition) {
        map?.animator()?.animateTo(state)
        map?.updateMap(true)
    }

    /**
     * Called from a 100 ms delayed post at the end of onViewHolderSetup.
     */
    private fun notifyMapReady() = getOnMapReadyListener()?.onMapReady()

    /**
     * Starts from the map's current position, so zoom and bearing stay as they are and only the
     * centre moves.
     */
    private fun centerOnMarker(marker: MapUnitMarker) {
        map?.getMapPosition()?.let {
            it.setPosition(marker.latitude, marker.longitude)
            applyCamera(it)
        }
    }

    /**
     * Cancels only jobs that are still active. A finished or already cancelled job is left alone.
     */
    private fun cancelLayerJobs() {
        mapLayerJob?.takeIf { it.isActive }?.apply { cancel() }
        secondaryLayerJob?.takeIf { it.isActive }?.apply { cancel() }
    }

    // Detaches the base layers that were replaced while switching map layers
    private fun clearTraceOverlays() { overlayTiles.forEach { it.onDetach() }; overlayTiles.clear() }

    /**
     * Places the marker at event.from and throws NullPointerException if that point or its
     * coordinates are null. For THEFT and FUELING events that carry both latDiff and lonDiff,
     * those two values are used as the position instead. The icon comes from BitmapUtil.create and
     * is anchored at its bottom centre. The !! on activity makes this throw when the controller is
     * detached.
     */
    private fun buildEventMarker(event: UnitEvent): EventMarker {
        var lat = event.from!!.latitude!!
        var lon = event.from!!.longitude!!
        if ((EventType.fromType(event.type) == EventType.THEFT || EventType.fromType(event.type) == EventType.FUELING) &&
            event.latDiff != null && event.lonDiff != null) {
            lat = event.latDiff!!
            lon = event.lonDiff!!
        }
        val marker = AndroidMarker("", "", VtmGeoPoint(lat, lon))
        marker.setMarker(MarkerSymbol(AndroidBitmap(BitmapUtil.create(activity!!.applicationContext, event)), MarkerSymbol.HotspotPlace.BOTTOM_CENTER, true))
        return EventMarker(EventMapObjects(marker))
    }

    /**
     * Only the second argument's track is read. Its first and last points get red dot markers
     * anchored at the top-left corner (0, 0), and every track point goes into speedingRoute.
     * first() and last() throw NoSuchElementException on an empty track.
     */
    private fun buildSpeedingEventMarker(event: UnitEvent, track: UnitEvent): EventMarker {
        val from = track.track.first()
        val to = track.track.last()
        val marker1 = AndroidMarker("", "", VtmGeoPoint(from.latitude, from.longitude))
        marker1.setMarker(MarkerSymbol(AndroidBitmap(ViewUtils.bitmapOf(activity!!.applicationContext, R.drawable.red_dot)), 0f, 0f, true))
        val marker2 = AndroidMarker("", "", VtmGeoPoint(to.latitude, to.longitude))
        marker2.setMarker(MarkerSymbol(AndroidBitmap(ViewUtils.bitmapOf(activity!!.applicationContext, R.drawable.red_dot)), 0f, 0f, true))
        val speedingList = mutableListOf<VtmGeoPoint>()
        for (p in track.track) speedingList.add(VtmGeoPoint(p.latitude, p.longitude))
        return EventMarker(EventMapObjects(marker1, marker2, speedingRoute = speedingList))
    }

    /**
     * Start and finish icons are anchored at 0.5 and 0.9: horizontally centred, with the point
     * near the bottom of the icon. The whole track becomes the third argument of EventMapObjects.
     * An empty track throws NoSuchElementException.
     */
    private fun buildTripEventMarker(event: UnitEvent): EventMarker {
        val from = event.track.first()
        val to = event.track.last()
        val marker1 = AndroidMarker("", "", VtmGeoPoint(from.latitude, from.longitude))
        marker1.setMarker(MarkerSymbol(AndroidBitmap(ViewUtils.bitmapOf(activity!!.applicationContext, R.drawable.ic_route_start)), 0.5f, 0.9f, true))
        val marker2 = AndroidMarker("", "", VtmGeoPoint(to.latitude, to.longitude))
        marker2.setMarker(MarkerSymbol(AndroidBitmap(ViewUtils.bitmapOf(activity!!.applicationContext, R.drawable.ic_route_finish)), 0.5f, 0.9f, true))
        val tripList = mutableListOf<VtmGeoPoint>()
        for (p in event.track) tripList.add(VtmGeoPoint(p.latitude, p.longitude))
        return EventMarker(EventMapObjects(marker1, marker2, tripList))
    }

    /**
     * Fills a new MapPosition from the viewport. If the map is null, the default MapPosition is
     * returned unchanged.
     */
    private fun getCameraState(): MapPosition {
        val state = MapPosition()
        map?.viewport()?.getMapPosition(state)
        return state
    }

    fun getOverlayTiles(): MutableList<Layer> = overlayTiles
    fun getMapGestureListener(): OnFinishedCallback? = mapGestureListener
    fun getCameraIdleCallback(): Action? = cameraIdleCallback
    fun getMarkerClickListener(): ResultCallback? = markerClickListener
    fun getRouteListener(): OnUnitClickListener? = routeListener
    fun getUnitTraceListener(): OnUnitSelectedListener? = unitTraceListener
    fun getCameraChangeListener(): OnCameraChangeListener? = cameraChangeListener
    fun getMarkerSelectListener(): ResultCallback? = markerSelectListener
    fun getLocationChangeListener(): OnLocationChangeListener? = locationChangeListener
    fun getOnMarkerSelectedListener(): OnMarkerSelectedListener? = markerSelectListenerSecondary
    fun getLayerJob(): Deferred<kotlin.Unit>? = mapLayerJob

    /**
     * When useGeneric is true, the density passed to the tile URL builder is fixed at 1; otherwise
     * it is the screen density. The source is named after the layer plus "_" plus the session id,
     * and it formats every URL through buildTilePath. The shared disk cache is attached only when
     * withBg is true and setupTileSourceTemp has already built it. map!! throws if the view is not
     * set up.
     */
    private fun createTileLayer(mapLayer: MapLayer, baseUrl: String, sessionId: String = "", cacheSize: Long, withBg: Boolean = true, useGeneric: Boolean = false): BitmapTileLayer {
        val dp = if (useGeneric) 1f else resources!!.displayMetrics.density
        val tileSource: BitmapTileSource = BitmapTileSource.builder()
            .url(TileUrlProvider(mapLayer).getLayerUrl(baseUrl))
            .name(mapLayer.name + "_" + sessionId)
            .tilePath(TileUrlProvider(mapLayer).getTileUrl(sessionId, dp, cacheSize))
            .httpFactory(OkHttpEngine.OkHttpFactory())
            .build()
        tileSource.setUrlFormatter { source, tile -> buildTilePath(source, tile) }

        if (tileSourceCache != null && withBg) tileSource.setCache(tileSourceCache!!)

        return BitmapTileLayer(map!!, tileSource)
    }

    /**
     * Opens the disk cache the first time it is needed and wraps it in a TileSource named after
     * the layer. Both steps run under the companion lock. Any exception is swallowed, which leaves
     * tileSourceCache as it was, so the layer may then be built with no disk cache. It runs on the
     * IO dispatcher from addTileLayer.
     */
    private fun setupTileSourceTemp(mapLayer: MapLayer) {
        try {
            synchronized(Companion) {
                if (tileCache == null) tileCache = openDiskCache(activity!!.applicationContext)
                if (tileCache != null) tileSourceCache = TileSource(mapLayer.name, tileCache!!)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Wires a newly created or reused TextureMapView. It sets the renderer background, binds the
     * input and update listeners, on a first attach replaces the base layers, trims every layer
     * from index 3 up, and then rebuilds the path, marker and gesture layers. subList(3, size)
     * throws if the map holds fewer than three layers at that point. onCreateView runs this every
     * time it returns a view.
     */
    private fun onViewHolderSetup(view: View) {
        MapRenderer.setBackgroundColor(ViewUtils.color(activity!!, R.color.background_app))

        map = mapView!!.map
        map!!.input.bind(inputListener)
        map!!.events.bind(updateListener)

        if (firstAttach) {
            // Replace the two base layers with placeholder layers
            try {
                val mapResult = map!!
                mapResult.clearMap()

                // Index 2 is removed before index 1. Removing 1 first would shift the old layer 2
                // down into slot 1, and it would survive.
                if (mapResult.layers().size > 2) {
                    mapResult.layers()[2].onDetach()
                    mapResult.layers().removeAt(2)
                }
                if (mapResult.layers().size > 1) {
                    mapResult.layers()[1].onDetach()
                    mapResult.layers().removeAt(1)
                }

                // The two placeholders keep slots 1 and 2 filled, so the fixed indices used by
                // addTileLayer and the overlay code still line up.
                val offlineTileLayer: Layer = UserLocationLayer(map)
                val mapDefaultLayer: Layer = UserLocationLayer(map)

                mapResult.layers().add(1, mapDefaultLayer)
                mapResult.layers().add(2, offlineTileLayer)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Remove all other overlay layers
        val mapResult = map!!
        // Removes every layer from index 3 up, including overlays left by an earlier setup of a
        // reused view.
        mapResult.layers().subList(3, mapResult.layers().size).clear()

        //This is marker layer
        markerOverlay = ItemizedLayer(map, ArrayList(), MarkerSymbol(
            AndroidGraphics.drawableToBitmap(resources, R.drawable.active_map_pin),
            MarkerSymbol.HotspotPlace.CENTER,
            true
        ),
            object : ItemizedLayer.OnItemGestureListener<MarkerInterface> {

                // Returning true marks the long press as handled, so it goes no further.
                override fun onItemLongPress(i: Int, item: MarkerInterface): Boolean {
                    // Not needed
                    return true
                }

                // A marker tap passes the tapped item's uid to both the click listener and the
                // info-click listener, in that order.
                override fun onItemSingleTapUp(i: Int, item: MarkerInterface): Boolean {
                    markerClickListener?.onResult((item as AndroidMarker).uid)
                    markerSelectListener?.onResult((item as AndroidMarker).uid)
                    return true
                }
            })

        // A white 4 px route stroke is drawn under a 2 px coloured one, which gives the route an
        // outline. The speeding stroke has the same 2 px width.
        val eventColor = ContextCompat.getColor(activity!!.applicationContext, R.color.event_track)
        val eventStroke = LineStyle(eventColor, ViewUtils.dpToPx(2f).toFloat(), Cap.ROUND)


        val whiteColor = ContextCompat.getColor(activity!!.applicationContext, R.color.white)
        val whiteStroke = LineStyle(whiteColor, ViewUtils.dpToPx(4f).toFloat(), Cap.ROUND)

        val speedingColor = ContextCompat.getColor(activity!!.applicationContext, R.color.background_critical)
        val speedingStroke = LineStyle(speedingColor, ViewUtils.dpToPx(2f).toFloat(), Cap.ROUND)

        routeOverlay = PathLayer(map, eventStroke)
        speedingRouteOverlay = PathLayer(map, speedingStroke)
        routeBgOverlay = PathLayer(map, whiteStroke)

        // Gesture layer added last, so it sits above every other layer. A long press sends its
        // position and whole-number zoom to the point-click listener. A tap sends them to the
        // location change listener. Nothing is sent when toLatLng returns null.
        val cameraLayer = object : MapGestureLayer(map!!) {
            override fun onLongPress(e: MotionEvent) {
                val pos = toLatLng(e.x, e.y)
                if (pos != null) {
                    getOnMarkerSelectedListener()?.onMarkerSelected(pos.latitude, pos.longitude, getZoom().toInt())
                }
                super.onLongPress(e)
            }
            override fun onTap(e: MotionEvent) {
                val pos = toLatLng(e.x, e.y)
                if (pos != null) {
                    getLocationChangeListener()?.onLocationChange(pos.latitude, pos.longitude, getZoom().toInt())
                }
            }
        }

        // Slot 3 gets a plain path layer that setTileParams, setAttribution or clearOverlays later
        // replace. Slots 4 to 7 hold the white outline, the route, the speeding route and the
        // markers. VTM draws layers in list order, so each later slot is painted above the earlier
        // ones.
        map!!.layers().add(3, PathLayer(map, eventStroke))
        map!!.layers().add(4, routeBgOverlay)
        map!!.layers().add(5, routeOverlay)
        map!!.layers().add(6, speedingRouteOverlay)
        map!!.layers().add(7, markerOverlay)
        map!!.layers().add(cameraLayer)
        markerOverlay?.update()

        // The ready listener runs 100 ms later on the view's handler, not inside this setup call.
        view.postDelayed({ notifyMapReady() }, 100)
        map!!.updateMap(true)
    }

    /**
     * Left empty, so calling it changes nothing on the map.
     */
    override fun clearMap() {}
    override fun getOnMapReadyListener(): OnMapReadyListener? = mapReadyListener
    override fun setOnMapReadyListener(listener: OnMapReadyListener?) { mapReadyListener = listener }
    /**
     * Each setter only stores the listener. See the field comments for which setter fills which
     * field.
     */
    override fun setMarkerClickListener(listener: ResultCallback?) { markerClickListener = listener }
    override fun setOnInfoClickListener(listener: ResultCallback?) { markerSelectListener = listener }
    override fun setCameraIdleCallback(listener: Action?) { cameraIdleCallback = listener }
    override fun setOnMapLoadedCallback(listener: OnFinishedCallback?) { mapGestureListener = listener }
    override fun setOnUnitSelectListener(listener: OnUnitClickListener?) { routeListener = listener }
    override fun setOnMarkerSelectedListener(listener: OnUnitSelectedListener?) { unitTraceListener = listener }
    override fun setCameraChangeListener(listener: OnCameraChangeListener?) { cameraChangeListener = listener }
    override fun setOnLocationChangeListener(listener: OnLocationChangeListener?) { locationChangeListener = listener }
    override fun setOnPointClickListener(listener: OnMarkerSelectedListener?) { markerSelectListenerSecondary = listener }
    /**
     * Only stores the flag. setMarkerIcon reads it when deciding whether to add the driver label.
     */
    override fun setTrafficEnabled(enabled: Boolean) {
        trafficEnabled = enabled
    }
    override fun setMyLocationEnabled(enabled: Boolean) { myLocationEnabled = enabled }
    // VTM has no traffic layer to switch.
    override fun setCompassEnabled(enabled: Boolean) {}

    /**
     * An empty list returns at once, and so does a missing map or view. A single marker is centred
     * at scale 1 shl 16 = 65536, which is zoom 16, without animation. Two or more markers are
     * fitted into the view minus 50 dp in each dimension, with the zoom capped at 16, and animated
     * over 1000 ms. Both branches set a 50 dp padding on the view.
     */
    override fun showMarkers(unitMarkers: List<MapUnitMarker>) {
        if (unitMarkers.isEmpty()) return
        val mapResult = map ?: return
        val mapViewResult = mapView ?: return
        val latLongs = mutableListOf<VtmGeoPoint>()
        for (m in unitMarkers) latLongs.add(VtmGeoPoint(m.latitude, m.longitude))
        if (unitMarkers.size < 2) {
            mapResult.setMapPosition(latLongs[0].latitude, latLongs[0].longitude, (1 shl 16).toDouble())
            mapViewResult.setPadding(ViewUtils.dpToPx(50f), ViewUtils.dpToPx(50f), ViewUtils.dpToPx(50f), ViewUtils.dpToPx(50f))
            mapResult.updateMap(true)
        } else {
            val bounds = BoundingBox(latLongs)
            mapViewResult.setPadding(ViewUtils.dpToPx(50f), ViewUtils.dpToPx(50f), ViewUtils.dpToPx(50f), ViewUtils.dpToPx(50f))
            val state = MapPosition()
            state.setByBoundingBox(bounds, mapViewResult.width - ViewUtils.dpToPx(50f), mapViewResult.height - ViewUtils.dpToPx(50f))
            if (state.zoomLevel > 16) state.setZoomLevel(16)
            mapResult.animator().animateTo(1000L, state)
            mapResult.updateMap(true)
        }
    }

    /**
     * The marker gets uid -1 and the given bitmap, centred on the location. It is added to the
     * overlay straight away. map!! throws if the view is not set up.
     */
    override fun addUnitMarker(currentLocation: Location, myLocationBitmap: Bitmap): MapUnitMarker {
        val unitMarker = MapUnitMarker(-1L, currentLocation.latitude, currentLocation.longitude, "", "")
        val marker = AndroidMarker(-1, "", "", VtmGeoPoint(unitMarker.latitude, unitMarker.longitude))
        marker.setMarker(MarkerSymbol(AndroidBitmap(myLocationBitmap), MarkerSymbol.HotspotPlace.CENTER, true))
        unitMarker.mapMarker = marker
        markerOverlay?.addItem(unitMarker.mapMarker as AndroidMarker)
        map!!.updateMap(true)
        return unitMarker
    }

    /**
     * Sets zoom limits, not padding. The first argument becomes the minimum zoom level. The second
     * sets the maximum scale to 2^(n+1) - 1, because shl binds more loosely than +. For example, 4
     * and 18 give minimum zoom 4 and maximum scale 524,287, just under zoom 19.
     */
    override fun setMapPadding(leftPaddingPercent: Int, topPaddingPercent: Int) {
        map!!.viewport().setMinZoomLevel(leftPaddingPercent)
        map!!.viewport().setMaxScale((1 shl topPaddingPercent + 1) - 1.0)
    }

    /**
     * Pause and resume are forwarded to the map view so it stops and restarts rendering with the
     * activity.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        mapView?.onPause()
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        mapView?.onResume()
    }

    /**
     * VTM gives pixel coordinates as doubles, and they are cut to whole pixels here.
     */
    override fun toScreenPoint(latitude: Double, longitude: Double): android.graphics.Point {
        val pixel = Point()
        map!!.viewport().toScreenPoint(VtmGeoPoint(latitude, longitude), pixel)
        return android.graphics.Point(pixel.x.toInt(), pixel.y.toInt())
    }

    /**
     * The box is fitted into the view width minus padding on each side. The height also loses
     * padding on each side, plus the sum of the stored paddings. For example, a 1080 x 1920 view
     * with padding 40 and stored paddings 200 and 300 fits a 1000 x 1340 area. The zoom is capped
     * at 16, and nothing happens if the map or view is missing.
     */
    override fun moveCameraToRegion(geoRect: GeoRect, padding: Int) {
        val mapResult = map ?: return
        val mapViewResult = mapView ?: return
        val bounds = BoundingBox(listOf(
            VtmGeoPoint(geoRect.southWest.latitude, geoRect.southWest.longitude),
            VtmGeoPoint(geoRect.northEast.latitude, geoRect.northEast.longitude)
        ))
        val state = MapPosition()
        val height = mapViewResult.height - (paddingLeft + paddingTop)
        state.setByBoundingBox(bounds, mapViewResult.width - padding * 2, height - padding * 2)
        if (state.zoomLevel > 16) state.setZoomLevel(16)
        mapResult.animator().animateTo(state)
    }

    /**
     * Keeps the current zoom unless focusMarker is set, in which case it zooms to 16.
     */
    override fun setMarkerVisible(unitMarker: MapUnitMarker, focusMarker: Boolean) {
        val mapResult = map ?: return
        val state = mapResult.getMapPosition()
        state.setPosition(unitMarker.latitude, unitMarker.longitude)
        if (focusMarker) state.setZoomLevel(16)
        applyCamera(state)
    }

    /**
     * Returns without change when the unit has no AndroidMarker. The icon is centred and uses a
     * non-billboard symbol, and the marker takes the unit's rotation. The name label is added only
     * when myLocationEnabled is true, and the driver label only when trafficEnabled is true. The
     * route listener then gets the unit.
     */
    override fun setMarkerIcon(unitMarker: MapUnitMarker, bitmapDescriptor: Bitmap) {
        if (unitMarker.mapMarker == null || unitMarker.mapMarker !is AndroidMarker) return
        val mainMarker = unitMarker.mapMarker as AndroidMarker
        mainMarker.setMarker(MarkerSymbol(AndroidBitmap(bitmapDescriptor), MarkerSymbol.HotspotPlace.CENTER, false))
        mainMarker.setRotation(unitMarker.rotation)
        markerOverlay?.addItem(mainMarker)
        if (unitMarker.nameLabel != null && unitMarker.nameLabel is AndroidMarker && myLocationEnabled) {
            markerOverlay?.addItem(unitMarker.nameLabel as AndroidMarker)
        }
        val trafficMarker = unitMarker.driverLabel as? AndroidMarker
        if (trafficMarker != null && trafficEnabled) {
            markerOverlay?.addItem(trafficMarker)
        }
        getRouteListener()?.onUnitClick(unitMarker)
        map!!.updateMap(true)
    }

    /**
     * Same icon update as setMarkerIcon, but with no labels and no listener call.
     */
    override fun setClusterIcon(unitMarker: MapEvent, bitmapDescriptor: Bitmap) {
        if (unitMarker.mapMarker == null || unitMarker.mapMarker !is AndroidMarker) return
        val mainMarker = unitMarker.mapMarker as AndroidMarker
        mainMarker.setMarker(MarkerSymbol(AndroidBitmap(bitmapDescriptor), MarkerSymbol.HotspotPlace.CENTER, false))
        mainMarker.setRotation(unitMarker.rotation)
        markerOverlay?.addItem(mainMarker)
        map!!.updateMap(true)
    }

    /**
     * With focus, it centres on the marker at zoom 16 right away. Without focus, it centres 600 ms
     * later and keeps the zoom. Handler() binds to the calling thread's looper, so this must be
     * called on a looper thread.
     */
    override fun setMarkerSelected(marker: MapUnitMarker, focusMarker: Boolean) {
        if (focusMarker) {
            map?.getMapPosition()?.let { state ->
                state.setPosition(marker.latitude, marker.longitude)
                state.setZoomLevel(16)
                applyCamera(state)
            }
        } else {
            Handler().postDelayed({ centerOnMarker(marker) }, 600)
        }
    }

    /**
     * Builds the render tile layer with cache size 0 and no disk cache, and puts it in slot 3. If
     * slot 3 already held a layer, that layer is detached and removed first. Firing POSITION_EVENT
     * with the current camera makes the new layer load tiles for the current view. Any exception
     * is printed and the layers stay as they were at that point.
     */
    override fun setTileParams(baseUrl: String, sessionId: String) {
        try {
            val list = map!!.layers()
            val tileLayer = createTileLayer(MapLayer.JALBERIX_RENDER, baseUrl, sessionId, 0L, false)
            if (list.size > 3) {
                list[3].onDetach()
                list.removeAt(3)
            }
            list.add(3, tileLayer)
            map!!.events.fire(Map.POSITION_EVENT, getCameraState())
            map!!.updateMap(true)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Cancels earlier layer jobs first, so two swaps cannot interleave. The main-thread job waits
     * for the IO job and then builds the new base layer with the shared disk cache, if one exists.
     * The old layers in slots 2 and 1 are moved into overlayTiles rather than detached. Slot 2
     * gets the new layer, and slot 1 gets a placeholder or, for one map layer, a second tile
     * layer.
     */
    override fun addTileLayer(mapLayer: MapLayer, baseUrl: String, sessionId: String, cacheSize: Long, refresh: Boolean) {
        cancelLayerJobs()

        mapLayerJob = GlobalScope.async(Dispatchers.IO) { setupTileSourceTemp(mapLayer) }

        secondaryLayerJob = GlobalScope.launch(Dispatchers.Main) {
            getLayerJob()?.await()
            try {
                val list = map?.layers()
                val offlineTileLayer = createTileLayer(mapLayer, baseUrl, sessionId, cacheSize)
                map!!.clearMap()

                // list is the same live layer list as map!!.layers(), so after slot 2 is removed
                // the size check below sees the shorter list.
                if (list!!.size > 2) {
                    getOverlayTiles().add(map!!.layers()[2])
                    map!!.layers().removeAt(2)
                }
                if (list.size > 1) {
                    getOverlayTiles().add(map!!.layers()[1])
                    map!!.layers().removeAt(1)
                }

                var mapDefaultLayer: Layer = UserLocationLayer(map)
                // Only JALBERIX_MAPS gets a second tile layer at slot 1. It uses density 1 and no
                // disk cache. Every other layer gets a placeholder there.
                if (mapLayer == MapLayer.JALBERIX_MAPS) mapDefaultLayer = createTileLayer(mapLayer, baseUrl, sessionId, cacheSize, false, true)

                map!!.layers().add(1, mapDefaultLayer)
                map!!.layers().add(2, offlineTileLayer)
                map!!.updateMap(true)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Only an AndroidMarker is removed. No redraw is requested here.
     */
    override fun removeMarker(trackMapEventMarker: MapEvent) {
        if (trackMapEventMarker.mapMarker is AndroidMarker) markerOverlay?.removeItem(trackMapEventMarker.mapMarker as AndroidMarker)
    }

    /**
     * Does the same slot 3 replacement as setTileParams, with the given session id.
     */
    override fun setAttribution(baseUrl: String, sid: String) {
        try {
            val tileLayer = createTileLayer(MapLayer.JALBERIX_RENDER, baseUrl, sid, 0L, false)
            val list = map!!.layers()
            if (list.size > 3) {
                list[3].onDetach()
                list.removeAt(3)
            }
            list.add(3, tileLayer)
            map!!.events.fire(Map.POSITION_EVENT, getCameraState())
            map!!.updateMap(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Puts a UserLocationLayer placeholder in slot 3, dropping any render tile layer, and fires
     * POSITION_EVENT so the map refreshes for the current camera.
     */
    override fun clearOverlays() {
        try {
            val list = map!!.layers()
            if (list.size > 3) {
                list[3].onDetach()
                list.removeAt(3)
            }
            list.add(3, UserLocationLayer(map))
            map!!.events.fire(Map.POSITION_EVENT, getCameraState())
            map!!.updateMap(true)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The marker's uid is the event's start time in milliseconds, or 0 when there is no start
     * point. The marker is not added to any layer here.
     */
    override fun createEventMarker(unitEvent: UnitEvent): MapEvent {
        val event = MapEvent.fromUnitEvent(unitEvent)
        event.mapMarker = AndroidMarker(event.event.from?.timeMs ?: 0L, "", "", VtmGeoPoint(event.latitude, event.longitude))
        return event
    }

    /**
     * The MapEvent itself is stored as the marker's uid.
     */
    override fun addMarkerAt(latitude: Double, longitude: Double): MapEvent {
        val event = MapEvent.create(latitude, longitude)
        event.mapMarker = AndroidMarker(event, "", "", VtmGeoPoint(event.latitude, event.longitude))
        return event
    }

    /**
     * TRIP and TOTAL events get start, finish and route. SPEEDING events get their track as a
     * speeding route. Every other type gets a single icon marker.
     */
    override fun createShape(event: UnitEvent): EventMarker {
        return if (EventType.fromType(event.type) == EventType.TRIP || EventType.fromType(event.type) == EventType.TOTAL) {
            buildTripEventMarker(event)
        } else if (EventType.fromType(event.type) == EventType.SPEEDING) {
            buildSpeedingEventMarker(event, event)
        } else {
            buildEventMarker(event)
        }
    }

    /**
     * Only moves the camera; hideShape adds the items. A shape with no finish marker is centred at
     * zoom 16. Otherwise the camera fits both end markers plus the route, or the speeding route if
     * there is no route, into the view minus 50 dp on each side and minus the stored paddings. No
     * zoom cap is applied here. It returns early when the map, view or an end marker is missing or
     * not an AndroidMarker.
     */
    override fun addShape(eventMarker: EventMarker) {
        val resultMap = map ?: return
        val mapViewResult = mapView ?: return
        if (eventMarker.mapObjects.marker !is AndroidMarker) return
        val eventPoint = eventMarker.mapObjects.marker as AndroidMarker
        val state = MapPosition()
        if (eventMarker.mapObjects.finishMarker == null) {
            state.setPosition(eventPoint.geoPoint.latitude, eventPoint.geoPoint.longitude)
            state.setZoomLevel(16)
        } else {
            if (eventMarker.mapObjects.finishMarker !is AndroidMarker) return
            val points = mutableListOf<VtmGeoPoint>()
            points.add(eventPoint.geoPoint)
            points.add((eventMarker.mapObjects.finishMarker as AndroidMarker).geoPoint)
            if (eventMarker.mapObjects.polyline != null) points.addAll(eventMarker.mapObjects.polyline as List<VtmGeoPoint>)
            else if (eventMarker.mapObjects.speedingRoute != null) points.addAll(eventMarker.mapObjects.speedingRoute as List<VtmGeoPoint>)
            state.setByBoundingBox(BoundingBox(points), mapViewResult.width - ViewUtils.dpToPx(50f) * 2, mapViewResult.height - ViewUtils.dpToPx(50f) * 2 - (paddingLeft + paddingTop))
        }
        resultMap.animator().animateTo(state)
        resultMap.updateMap(true)
    }

    /**
     * Removes the shape's markers. The shared path overlays hold only one route at a time, so they
     * are emptied rather than having one path removed.
     */
    override fun removeShape(eventMarker: EventMarker) {
        if (eventMarker.mapObjects.marker is AndroidMarker) markerOverlay?.removeItem(eventMarker.mapObjects.marker as AndroidMarker)
        if (eventMarker.mapObjects.finishMarker != null && eventMarker.mapObjects.finishMarker is AndroidMarker) markerOverlay?.removeItem(eventMarker.mapObjects.finishMarker as AndroidMarker)
        // All three path overlays are cleared when the shape has a route or a speeding route.
        if (eventMarker.mapObjects.polyline != null || eventMarker.mapObjects.speedingRoute != null) {
            routeOverlay.clearPath()
            routeBgOverlay.clearPath()
            speedingRouteOverlay.clearPath()
        }
        map!!.updateMap(true)
    }

    /**
     * Despite its name, this draws the shape. It adds the markers to the overlay, sets the route
     * on both the outline and the coloured overlay, and sets any speeding route on its own
     * overlay. The unchecked casts throw if the marker is not an AndroidMarker or the lists hold
     * other types.
     */
    override fun hideShape(eventMarker: EventMarker) {
        val mapEventMarker = eventMarker.mapObjects
        markerOverlay?.addItem(mapEventMarker.marker as AndroidMarker)
        if (mapEventMarker.finishMarker != null) markerOverlay?.addItem(mapEventMarker.finishMarker as AndroidMarker)
        if (mapEventMarker.polyline != null) {
            routeOverlay.setPoints(mapEventMarker.polyline as List<VtmGeoPoint>)
            routeBgOverlay.setPoints(mapEventMarker.polyline as List<VtmGeoPoint>)
        }
        if (mapEventMarker.speedingRoute != null) speedingRouteOverlay.setPoints(mapEventMarker.speedingRoute as List<VtmGeoPoint>)
        map!!.updateMap(true)
    }

    /**
     * Centres on the event's marker at zoom 16 with animation. Nothing happens if the marker is
     * not an AndroidMarker.
     */
    override fun selectMarker(eventMarker: MapEvent) {
        if (eventMarker.mapMarker !is AndroidMarker) return
        val eventPoint = eventMarker.mapMarker as AndroidMarker
        val state = MapPosition()
        state.setPosition(eventPoint.geoPoint.latitude, eventPoint.geoPoint.longitude)
        state.setZoomLevel(16)
        map?.animator()?.animateTo(state)
        map?.updateMap(true)
    }

    /**
     * Builds the visible region from the viewport box. After map2mercator, y holds latitude and x
     * holds longitude, as the GeoRect below reads them. paddingLeft, as a share of the view
     * height, is taken off the top, and paddingTop is added to the bottom. For example, a 0.2
     * span, a 2000 px view and paddings of 200 and 100 move the top down 0.02 and the bottom up
     * 0.01.
     */
    override fun getVisibleRegion(): GeoRect {
        val bounds = map!!.viewport().getBBox(null, 0)
        bounds.map2mercator()
        // Exclude the top and bottom paddings from the visible latitude span
        val diffLat = bounds.height * (paddingLeft.toFloat() / mapView!!.height)
        val diffLon = bounds.height * (paddingTop.toFloat() / mapView!!.height)
        bounds.ymin += diffLon
        bounds.ymax -= diffLat
        return GeoRect(GeoPoint(bounds.ymin, bounds.xmin), GeoPoint(bounds.ymax, bounds.xmax))
    }

    /**
     * Builds the unit's marker and labels but adds nothing to the overlay; setMarkerIcon does
     * that. The main marker gets no symbol of its own here. One driver shows their name. Several
     * drivers show a count and the drivers string, for example "3 drivers". The driver label sits
     * one label height above the name label's offset only when myLocationEnabled is true, which is
     * also when the name label is shown.
     */
    override fun addMarkerForUnit(unit: Unit, first: Boolean): MapUnitMarker {
        val newMarker = MapUnitMarker.fromUnit(unit)
        newMarker.mapMarker = AndroidMarker(unit.id, "", "", VtmGeoPoint(newMarker.latitude, newMarker.longitude))
        val nameMarker = AndroidMarker(unit.id, newMarker.name, "", VtmGeoPoint(newMarker.latitude, newMarker.longitude))
        nameMarker.setMarker(MarkerSymbol(
            AndroidBitmap(ViewUtils.createLabel(newMarker.name, activity!!.resources.displayMetrics.density, ViewUtils.color(activity!!, R.color.colorPrimary))),
            0.5f,
            -1.8f,
            true))
        newMarker.nameLabel = nameMarker
        val drivers = newMarker.drivers
        if (!drivers.isNullOrEmpty()) {
            val driverMarker = AndroidMarker(
                unit.id,
                "",
                "",
                VtmGeoPoint(newMarker.latitude, newMarker.longitude)
            )
            var units = ""
            if (drivers.size == 1) {
                units = drivers.first()
            } else {
                units = drivers.size.toString() + " " + activity?.getString(
                    R.string.map_drivers
                )
            }
            driverMarker.setMarker(MarkerSymbol(
                AndroidBitmap(ViewUtils.createLabel(units, activity!!.resources.displayMetrics.density, ViewUtils.color(activity!!, R.color.colorPrimary))),
                0.5f,
                if (myLocationEnabled) -2.8f else -1.8f,
                true))
            newMarker.driverLabel = driverMarker
        }
        return newMarker
    }

    /**
     * The MapUnitMarker coordinates are always updated. The map marker's point changes only when
     * it is an AndroidMarker. No redraw is requested and the overlay entry is not refreshed.
     */
    override fun updateMarkerPosition(myLocationMarker: MapUnitMarker, currentLocation: Location): MapUnitMarker {
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude
        if (myLocationMarker.mapMarker == null || myLocationMarker.mapMarker !is AndroidMarker) return myLocationMarker
        (myLocationMarker.mapMarker as AndroidMarker).geoPoint = VtmGeoPoint(currentLocation.latitude, currentLocation.longitude)
        return myLocationMarker
    }

    /**
     * Removes the path layers that fitShape stored in the trace's MapTraceGroup. Nothing is
     * removed if mapObject is not such a group.
     */
    override fun addPolygon(unitTrace: UnitTrace) {
        val traceGroup = unitTrace.mapObject as? MapTraceGroup
        traceGroup?.overlays?.forEach { h -> map?.layers()?.remove(h) }
        map?.updateMap(true)
    }

    /**
     * The marker uses uid 0 and is not added to the overlay.
     */
    override fun createMarker(latitude: Double, longitude: Double): MapUnitMarker {
        val m = MapUnitMarker.create(latitude, longitude)
        m.mapMarker = AndroidMarker(0, "", "", VtmGeoPoint(m.latitude, m.longitude))
        return m
    }

    /**
     * VTM bearing and CameraPosition2 bearing have opposite signs, so the value is negated here
     * and again in moveCamera and setZoom. Zoom is fractional, from log2 of the scale.
     */
    override fun getCameraPosition(): CameraPosition2 {
        val mapViewStateResult = getCameraState()
        val xyResult = CameraPosition2()
        xyResult.bearing = -mapViewStateResult.bearing
        xyResult.latitude = mapViewStateResult.latitude
        xyResult.longitude = mapViewStateResult.longitude
        xyResult.zoom = getZoom()
        return xyResult
    }

    override fun getZoom(): Float {
        val mapViewStateResult = getCameraState()
        return log2(mapViewStateResult.scale).toFloat()
    }

    /**
     * Zoom is cut to a whole level, so 15.7 becomes 15. The map's current position is the starting
     * point, so any field not set here keeps its value.
     */
    override fun moveCamera(mapCameraPosition: CameraPosition2) {
        val state = getCameraState()
        state.setBearing(-mapCameraPosition.bearing)
        state.setPosition(mapCameraPosition.latitude, mapCameraPosition.longitude)
        state.setZoomLevel(mapCameraPosition.zoom.toInt())
        map!!.animator().animateTo(state)
        map!!.updateMap(true)
    }

    /**
     * Changes only the bearing, keeping the current centre and zoom.
     */
    override fun setZoom(bearing: Float) {
        val state = getCameraState()
        state.setBearing(-bearing)
        map!!.animator().animateTo(state)
        map!!.updateMap(true)
    }

    /**
     * Adds markers only; the camera does not move. For a track search, one centre-anchored marker
     * goes at startPoint and endPoint is not read. Otherwise start and finish icons are anchored
     * at 0.5 and 0.9.
     */
    override fun fitBounds(startPoint: GeoPoint, endPoint: GeoPoint, isTrackSearch: Boolean) {
        if (isTrackSearch) {
            val markerStart = AndroidMarker("", "", VtmGeoPoint(startPoint.latitude, startPoint.longitude))
            markerStart.setMarker(MarkerSymbol(AndroidBitmap(ViewUtils.bitmapOf(activity!!.applicationContext, R.drawable.ic_track_start_stop)), 0.5f, 0.5f, true))
            markerOverlay?.addItem(markerStart)
            map!!.updateMap(true)
        } else {
            val markerStart = AndroidMarker("", "", VtmGeoPoint(startPoint.latitude, startPoint.longitude))
            markerStart.setMarker(MarkerSymbol(AndroidBitmap(ViewUtils.bitmapOf(activity!!.applicationContext, R.drawable.ic_route_start)), 0.5f, 0.9f, true))
            val markerFinish = AndroidMarker("", "", VtmGeoPoint(endPoint.latitude, endPoint.longitude))
            markerFinish.setMarker(MarkerSymbol(AndroidBitmap(ViewUtils.bitmapOf(activity!!.applicationContext, R.drawable.ic_route_finish)), 0.5f, 0.9f, true))
            markerOverlay?.addItem(markerStart)
            markerOverlay?.addItem(markerFinish)
            map!!.updateMap(true)
        }
    }

    /**
     * Stores widthPaddingPercent as paddingLeft and headerHeight as paddingTop. It shifts the view
     * centre vertically by their difference as a share of the map height. For example, a 2000 px
     * map with 400 and 200 gives 0.2 - 0.1 = 0.1. It then re-applies and re-fires the current
     * position so layers redraw, and reports the camera.
     */
    override fun animateBounds(DEFAULT: Int, widthPaddingPercent: Int, footerHeight: Int, headerHeight: Int, animate: Boolean) {
        val paddingLeftMeters = headerHeight.toFloat() / map!!.height
        val paddingTopMeters = widthPaddingPercent.toFloat() / map!!.height

        paddingLeft = widthPaddingPercent
        paddingTop = headerHeight
        map?.viewport()?.setMapViewCenter(0f, paddingTopMeters - paddingLeftMeters)

        map!!.setMapPosition(getCameraState())
        map!!.events.fire(Map.POSITION_EVENT, getCameraState())
        map!!.updateMap(true)

        val state = getCameraState()
        val zoom = log2(state.scale).toFloat()
        getCameraChangeListener()?.onCameraChanged(state.latitude, state.longitude, zoom, 0f)
    }

    /**
     * Draws a unit trace only when it has segments and the zoom is 13 or more. Each segment gets a
     * 4 dp outline layer and a 2 dp inner layer, fading per segment. Both are inserted at index 7,
     * so each new pair pushes the marker overlay, and earlier segments, to higher indices. Markers
     * stay on top and earlier segments paint over later ones. The layers are kept in a
     * MapTraceGroup so addPolygon can remove them.
     */
    override fun fitShape(unitTrace: UnitTrace, colorPair: Int, colorOutline: Int) {
        if (unitTrace.segments.isEmpty()) return
        if (getZoom() < 13f) return

        val t = mutableListOf<PathLayer>()
        var alpha = 255
        for (l in unitTrace.segments.values) {
            val lineStyle = LineStyle(ColorUtils.setAlphaComponent(colorOutline, alpha), ViewUtils.dp(4f), Cap.BUTT)
            val latLongs = l.map { VtmGeoPoint(it.latitude, it.longitude) }

            val routeOverlayVtm = PathLayer(map, lineStyle)
            routeOverlayVtm.setPoints(latLongs)

            val lineStyleStroke = LineStyle(ColorUtils.setAlphaComponent(colorPair, alpha), ViewUtils.dp(2f), Cap.BUTT)
            val routeBgOverlayVtm = PathLayer(map, lineStyleStroke)
            routeBgOverlayVtm.setPoints(latLongs)

            // Each segment is 17 alpha steps fainter than the one before: 255, 238, 221 and so on,
            // down to 0 at the sixteenth segment, and 0 after that.
            alpha = maxOf(alpha - 17, 0)
            t.add(routeBgOverlayVtm)
            t.add(routeOverlayVtm)

            // Inserting the inner layer and then the outline at 7 leaves the outline at 7 and the
            // inner layer at 8, so the thinner line is drawn over the wider one.
            map?.layers()?.add(7, routeBgOverlayVtm)
            map?.layers()?.add(7, routeOverlayVtm)
        }
        map?.updateMap(true)
        unitTrace.mapObject = MapTraceGroup(t)
    }

    /**
     * Each of the unit's three markers is taken off the overlay, moved, and added back, so the
     * overlay builds its entry from the new point. Non-AndroidMarker parts are skipped. The route
     * listener then gets the unit and the map redraws.
     */
    override fun moveMarker(unitMarkerFrom: MapUnitMarker, position: Pair<Double, Double>) {
        if (unitMarkerFrom.mapMarker is AndroidMarker) {
            val vtmMarker = unitMarkerFrom.mapMarker as AndroidMarker
            markerOverlay?.removeItem(vtmMarker)
            vtmMarker.geoPoint = VtmGeoPoint(position.first, position.second)
            markerOverlay?.addItem(vtmMarker)
        }
        if (unitMarkerFrom.nameLabel is AndroidMarker) {
            val vtmDynamicMarker = unitMarkerFrom.nameLabel as AndroidMarker
            markerOverlay?.removeItem(vtmDynamicMarker)
            vtmDynamicMarker.geoPoint = VtmGeoPoint(position.first, position.second)
            markerOverlay?.addItem(vtmDynamicMarker)
        }
        if (unitMarkerFrom.driverLabel is AndroidMarker) {
            val trafficEventMarker = unitMarkerFrom.driverLabel as AndroidMarker
            markerOverlay?.removeItem(trafficEventMarker)
            trafficEventMarker.geoPoint = VtmGeoPoint(position.first, position.second)
            markerOverlay?.addItem(trafficEventMarker)
        }
        getRouteListener()?.onUnitClick(unitMarkerFrom)
        map!!.updateMap(true)
    }

    /**
     * Removes the unit's marker and both labels from the overlay, then passes the unit to the
     * listener set through setOnMarkerSelectedListener.
     */
    override fun removeMarkerOverlay(unitMarker: MapUnitMarker) {
        if (unitMarker.mapMarker is AndroidMarker) markerOverlay?.removeItem(unitMarker.mapMarker as AndroidMarker)
        if (unitMarker.nameLabel is AndroidMarker) markerOverlay?.removeItem(unitMarker.nameLabel as AndroidMarker)
        if (unitMarker.driverLabel is AndroidMarker) markerOverlay?.removeItem(unitMarker.driverLabel as AndroidMarker)
        getUnitTraceListener()?.onUnitSelected(unitMarker)
        map!!.updateMap(true)
    }

    /**
     * Move, zoom and rotation gestures are switched together, and so is the view's clickability.
     */
    override fun setGesturesEnabled(enabled: Boolean) {
        map?.eventLayer?.enableMove(enabled)
        map?.eventLayer?.enableZoom(enabled)
        map?.eventLayer?.enableRotation(enabled)
        mapView?.isClickable = enabled
    }

    /**
     * Returns null when the map is not set up.
     */
    override fun toLatLng(x: Float, y: Float): GeoPoint? {
        val geoPoint = map?.viewport()?.fromScreenPoint(x, y)
        return if (geoPoint != null) GeoPoint(geoPoint.latitude, geoPoint.longitude) else null
    }

    /**
     * Reuses the first view cached in the activity's viewsByTag under the layout key, detaching it
     * from any old parent. A reused view sets firstAttach to false, so its base layers are kept.
     * view!! cannot fail here, because either branch leaves a view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        firstAttach = true
        val cachedViews = (activity as MainActivity).viewsByTag["R.layout.controller_vtm_map"]
        var view: View? = cachedViews?.firstOrNull()
        if (view == null) {
            view = inflater.inflate(R.layout.controller_vtm_map, container, false)
        } else {
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
                view.requestLayout()
            }
            firstAttach = false
        }
        mapView = view!!.findViewById<TextureMapView>(R.id.mapView)
        onViewHolderSetup(view)
        return view
    }

    /**
     * Replaces the cached set with this view, so the next onCreateView can reuse it.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        (activity as MainActivity).viewsByTag.put("R.layout.controller_vtm_map", mutableSetOf(view))
    }

    /**
     * Only cancels pending tile layer jobs; markers on the overlay stay.
     */
    override fun removeAllMarkers() {
        cancelLayerJobs()
    }

    /**
     * Caches the view for reuse and clears six of the listeners; the camera change, gesture, unit
     * select and trace listeners stay set. It closes the shared disk cache under the companion
     * lock, and if close throws, tileCache stays set. It then detaches the replaced base layers
     * and unbinds the two map listeners.
     */
    override fun onDestroyView(view: View) {
        (activity as MainActivity).viewsByTag.put("R.layout.controller_vtm_map", mutableSetOf(view))
        setOnMapReadyListener(null)
        setMarkerClickListener(null)
        setOnInfoClickListener(null)
        setOnLocationChangeListener(null)
        setOnPointClickListener(null)
        setCameraIdleCallback(null)
        synchronized(Companion) {
            if (tileCache != null) {
                try {
                    tileCache!!.close()
                    tileCache = null
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        clearTraceOverlays()
        map?.input?.unbind(inputListener)
        map?.events?.unbind(updateListener)
        super.onDestroyView(view)
    }

    /**
     * Opens a "vtiles" directory in the external cache directory with app version 1, one value per
     * entry and a 100 MiB limit. Any failure is logged and null is returned, which leaves tile
     * layers without a disk cache.
     */
    private fun openDiskCache(context: Context): DiskLruCache? {
        return try {
            DiskLruCache.open(File(context.externalCacheDir, "vtiles"), 1, 1, diskCacheSize)
        } catch (e: Exception) {
            Log.e("TAG", "Couldn't open disk cache.")
            null
        }
    }
}
