/*
 * Implements the MapView2 map abstraction on Yandex MapKit inside a Conductor controller.
 * onCreateView initializes MapKit, inflates the layout and calls setupMap, which registers the
 * camera and input listeners and schedules the map-ready notification. The host then registers
 * callbacks through the setter overrides and drives markers, event shapes, unit traces and camera
 * moves through the other overrides. MapKit events come back through the private listener objects
 * into the stored callback fields. Fit-to-points camera moves first set a focus rectangle shifted
 * down by focusOffset (set by animateBounds); zoom limits, the traffic layer and the geofence tile
 * layer live in the companion object and are shared by every instance.
 */
package map

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.map.MapView2
import app.map.OnCameraChangeListener
import app.map.OnLocationChangeListener
import app.map.OnMarkerSelectedListener
import app.map.OnFinishedCallback
import app.map.OnMapReadyListener
import app.map.Action
import app.map.ResultCallback
import app.map.OnUnitSelectedListener
import app.map.OnUnitClickListener

import appstate.AppState

import app.unit.history.BitmapUtil

import ch.twotrack.twotrackgpstracking.R

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.geometry.geo.Projections
import com.yandex.mapkit.images.DefaultImageUrlProvider
import com.yandex.mapkit.layers.Layer
import com.yandex.mapkit.layers.LayerOptions
import com.yandex.mapkit.layers.TileFormat
import com.yandex.mapkit.logo.Alignment
import com.yandex.mapkit.logo.HorizontalAlignment
import com.yandex.mapkit.logo.VerticalAlignment
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.map.TileDataSourceBuilder
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.tiles.UrlProvider
import com.yandex.mapkit.traffic.TrafficLayer
import com.yandex.runtime.image.ImageProvider

import app.map.markers.EventMarker
import app.map.markers.EventMapObjects
import app.event.EventType
import app.map.markers.GeoPoint
import app.map.markers.GeoRect
import mapcamera.CameraPosition2
import app.map.markers.MapEvent
import app.map.markers.MapUnitMarker

import app.map.markers.UnitTrace

import model.Unit

import app.map.MapLayer

import utils.ViewUtils

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

/**
 * MapKit start and stop calls are mirrored in onCreateView, onActivityStarted, onActivityStopped
 * and onDestroyView, each guarded by whether a MapView was found.
 */
class YandexMapController : Controller(), MapView2 {
	/**
	 * Read only through getOnMapReadyListener; notifyMapReady invokes it once the view is set up.
	 */
	private var mapReadyListener: OnMapReadyListener?=null

	/**
	 * Set by setMarkerClickListener; receives the userData of any tapped unit or cluster
	 * placemark.
	 */
	var markerTapListener: ResultCallback?=null
		private set
	/**
	 * Set by setOnInfoClickListener; onMarkerTapped calls it right after markerTapListener with
	 * the same userData, so both fire for every tap.
	 */
	var eventTapListener: ResultCallback?=null
		private set
	/**
	 * Set by setOnLocationChangeListener and fired on a plain map tap with the tap coordinates and
	 * the current zoom truncated to an Int.
	 */
	var mapTapListener: OnLocationChangeListener?=null
		private set
	/**
	 * Set by setOnPointClickListener and fired on a long tap, with the same arguments as a plain
	 * tap.
	 */
	var mapLongTapListener: OnMarkerSelectedListener?=null
		private set
	/**
	 * Set by setCameraIdleCallback; run only when the camera zoom differs from lastZoom, not on
	 * pans or rotations.
	 */
	var zoomChangeListener: Action?=null
		private set
	/**
	 * Receives target, zoom and azimuth on every camera event that passes the zoom clamp.
	 */
	var cameraChangeListener: OnCameraChangeListener?=null
		private set
	/**
	 * Set by setOnMapLoadedCallback; fired on every camera update whose reason is GESTURES, final
	 * or not.
	 */
	var cameraGestureListener: OnFinishedCallback?=null
		private set
	/**
	 * Notified after setMarkerIcon draws a unit and after moveMarker relocates it.
	 */
	var unitMarkerListener: OnUnitClickListener?=null
		private set
	/**
	 * Notified by removeMarkerOverlay after the unit's placemarks are removed.
	 */
	var markerMovedListener: OnUnitSelectedListener?=null
		private set

	/**
	 * Toggled by setMyLocationEnabled; when true, setMarkerIcon adds a name label and pushes the
	 * drivers label one step lower.
	 */
	private var showUnitNames: Boolean=false
	/**
	 * Toggled by setTrafficEnabled; setMarkerIcon draws the drivers label only when this is true
	 * and the unit has drivers.
	 */
	private var showDriverCount: Boolean=false

	/**
	 * Stays null when onCreateView falls back to an empty View, which is why the lifecycle methods
	 * check it first.
	 */
	private var mapView: MapView?=null
	/**
	 * Created in initGeofenceLayer before the tile layer is added, because configureTileSource
	 * reads it with !! while building the data source.
	 */
	private var tileUrlProvider: UrlProvider?=null
	/**
	 * Pixels reserved at the top of the map, taken from animateBounds' top inset and added to the
	 * top edge of every focus rectangle.
	 */
	private var focusOffset: Int=0
	/**
	 * notifyMapReady calls the ready listener only while this is false.
	 */
	private var mapReady: Boolean=false

	/**
	 * Set by fitBounds; selectMarker hides it and clearMap shows it again.
	 */
	private var startMarker: PlacemarkMapObject?=null
	private var finishMarker: PlacemarkMapObject?=null
	/**
	 * Replaced with a fresh list on every setMarkerIcon call, so it holds only the placemarks of
	 * the most recently drawn unit.
	 */
	private var unitMarkers: MutableList<PlacemarkMapObject>?=null

	/**
	 * Mirrors the last setGesturesEnabled flag, which governs both zoom and scroll gestures.
	 */
	private var zoomGesturesEnabled: Boolean=true
	/**
	 * Starts at -1 so the first camera event with an ordinary zoom differs and fires
	 * zoomChangeListener.
	 */
	private var lastZoom: Float = -1f

	/**
	 * Attached to unit and cluster placemarks; returning true from onMarkerTapped tells MapKit the
	 * tap was handled.
	 */
	private val tapListener: MapObjectTapListener =
		object : MapObjectTapListener {
			override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
				return onMarkerTapped(mapObject, point)
			}
		}

	/**
	 * Registered in setupMap and removed in onDestroyView; mapView!! holds because the listener is
	 * added only after a MapView was found.
	 */
	private val inputListener: InputListener =
		object : InputListener {
			override fun onMapLongTap(map: Map, point: Point) {
				val currentPosition = mapView!!.map?.cameraPosition
				// Truncation drops the fraction, so zoom 14.7 is reported as 14; with no camera
				// position the zoom falls back to 0.
				val zoom = currentPosition?.zoom?.toInt() ?: 0
				mapLongTapListener?.onMarkerSelected(point.latitude, point.longitude, zoom)
			}

			override fun onMapTap(map: Map, point: Point) {
				val currentPosition = mapView!!.map?.cameraPosition
				val zoom = currentPosition?.zoom?.toInt() ?: 0
				mapTapListener?.onLocationChange(point.latitude, point.longitude, zoom)
			}
		}

	/**
	 * Held in a field so that the very same instance is passed to addCameraListener and later to
	 * removeCameraListener.
	 */
	private val cameraPositionListener: CameraListener =
		object : CameraListener {
			override fun onCameraPositionChanged(
				map: Map, cameraPosition: CameraPosition,
				cameraUpdateReason: CameraUpdateReason, isFinal: Boolean
			) {
				this@YandexMapController.onCameraPositionChanged(
					map, cameraPosition, cameraUpdateReason, isFinal
				)
			}
		}

	/**
	 * Clamps the zoom into [minZoom, maxZoom], forwards zoom and camera changes, and signals
	 * gesture-driven moves.
	 */
	private fun onCameraPositionChanged(
		map: Map, cameraPosition: CameraPosition, cameraUpdateReason: CameraUpdateReason,
		isFinal: Boolean
	) {
		// The corrective move raises another camera event at the clamped zoom, which then passes;
		// e.g. with maxZoom 18 a pinch to 19.3 moves to 18 and returns, so listeners only see the
		// event at 18.
		if (maxZoom != null && cameraPosition.zoom > maxZoom!!) {
			mapView?.mapWindow?.map?.move(
				CameraPosition(cameraPosition.target, maxZoom!!.toFloat(), cameraPosition.azimuth, cameraPosition.tilt)
			)
			return
		}

		if (minZoom != null && cameraPosition.zoom < minZoom!!) {
			mapView?.mapWindow?.map?.move(
				CameraPosition(cameraPosition.target, minZoom!!.toFloat(), cameraPosition.azimuth, cameraPosition.tilt)
			)
			return
		}

		// Exact float comparison, so even a tiny zoom change during an animation runs the callback
		// again.
		if (lastZoom != cameraPosition.zoom) {
			zoomChangeListener?.run()
			lastZoom = cameraPosition.zoom
		}

		cameraChangeListener?.onCameraChanged(
			cameraPosition.target.latitude,
			cameraPosition.target.longitude,
			cameraPosition.zoom,
			cameraPosition.azimuth
		)

		// isFinal is not consulted, so a single pinch or drag can fire this callback many times.
		if (cameraUpdateReason == CameraUpdateReason.GESTURES) {
			cameraGestureListener?.onFinished()
		}
	}

	/**
	 * Frames the points inside a focus rectangle inset by padding on every side and pushed down by
	 * focusOffset, with no animation.
	 */
	private fun zoomToPointsDelayed(padding: Int, points: MutableList<Point>) {
		val topLeft = ScreenPoint(padding.toFloat(), focusOffset + padding.toFloat())
		val bottomRight =
			ScreenPoint(
				mapView!!.mapWindow.width() - padding.toFloat(),
				mapView!!.mapWindow.height() - padding.toFloat()
			)

		val rect = ScreenRect(topLeft, bottomRight)

		// A padding too large for the window gives an empty rectangle; e.g. width 1080 and padding
		// 600 give left 600 and right 480, so nothing moves.
		if (rect.topLeft.x >= rect.bottomRight.x) return

		if (rect.topLeft.y >= rect.bottomRight.y) return

		mapView!!.mapWindow.setFocusRect(rect)

		// map.cameraPosition(geometry) fits the points' bounding box into the focus rectangle set
		// just above, so setFocusRect must come first.
		mapView!!.map.move(
			mapView!!.map.cameraPosition(Geometry.fromBoundingBox(BoundingBoxHelper.getBounds(Polyline(points)))),
			Animation(Animation.Type.SMOOTH, 0f),
			null
		)
	}

	/**
	 * Same framing as zoomToPointsDelayed but with a 0.3 s smooth animation and no empty-rectangle
	 * check; a failing setFocusRect is logged and the move still runs.
	 */
	private fun zoomToPointsWithPadding(padding: Int, points: MutableList<Point>) {
		try {
			mapView!!.mapWindow.setFocusRect(
				ScreenRect(
					ScreenPoint(padding.toFloat(), focusOffset + padding.toFloat()),
					ScreenPoint(mapView!!.mapWindow.width() - padding.toFloat(), mapView!!.mapWindow.height() - padding.toFloat())
				)
			)
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		mapView!!.map.move(
			mapView!!.map.cameraPosition(Geometry.fromBoundingBox(BoundingBoxHelper.getBounds(Polyline(points)))),
			Animation(Animation.Type.SMOOTH, 0.3f),
			null
		)
	}

	/**
	 * Builds the single-placemark marker used for every event type other than TRIP, TOTAL and
	 * SPEEDING.
	 */
	private fun createTheftMarker(event: UnitEvent): EventMarker {
		var lat = event.from!!.latitude!!
		var lon = event.from!!.longitude!!

		// THEFT and FUELING events are placed at latDiff/lonDiff only when both are non-null;
		// otherwise, and for every other type, event.from is used and must have both coordinates.
		if ((EventType.Companion.fromType(event.type) == EventType.THEFT ||
				EventType.Companion.fromType(event.type) == EventType.FUELING) && event.latDiff != null && event.lonDiff != null
		) {
			lat = event.latDiff!!
			lon = event.lonDiff!!
		}

		// Throws if no map is available, so callers need a created view.
		val marker = mapView?.map?.mapObjects?.addPlacemark(Point(lat, lon)) !!

		marker.setIcon(ImageProvider.fromBitmap(BitmapUtil.create(activity!!, event)))
		// Anchor (0.5, 0.9) pins the point near the bottom centre of the icon, so a pin-shaped
		// bitmap points at the location.
		marker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

		val eventMarker = EventMapObjects(marker)
		return EventMarker(eventMarker)
	}

	/**
	 * Used for SPEEDING events; the start and finish placemarks are created hidden, so only the
	 * red polyline shows until something makes them visible.
	 */
	private fun createTripRouteMarker(event: UnitEvent): EventMarker {
		// first() and last() throw on an empty track; with a one-point track both markers share
		// the same spot.
		val firstTrackLocation = event.track.first()
		val lastTrackLocation = event.track.last()

		// This local shadows the startMarker field, which stays untouched here.
		val startMarker = mapView?.map?.mapObjects?.addPlacemark(toPoint(firstTrackLocation.latitude, firstTrackLocation.longitude))
		startMarker?.setIcon(
			ImageProvider.fromBitmap(
				ViewUtils.bitmapOf(
					activity!!, R.drawable.ic_route_start
				)
			)
		)
		startMarker?.isVisible = false
		startMarker?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

		val finishMarker = mapView?.map?.mapObjects?.addPlacemark(toPoint(lastTrackLocation.latitude, lastTrackLocation.longitude))
		finishMarker?.setIcon(
			ImageProvider.fromBitmap(
				ViewUtils.bitmapOf(
					activity!!, R.drawable.ic_route_finish
				)
			)
		)
		finishMarker?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
		finishMarker?.isVisible = false

		val polylineMapObject = ArrayList<Point>()
		polylineMapObject.addAll(toPoints(event.track))
		var primaryLocationPolyline = mapView?.map?.mapObjects?.addPolyline(Polyline(polylineMapObject))
		primaryLocationPolyline?.setStrokeColor(ContextCompat.getColor(activity!!, R.color.background_critical))
		primaryLocationPolyline?.setStrokeWidth(ViewUtils.toStrokeWidth(0.9f))
		// zIndex 28 puts this polyline above track polylines (27) and unit markers (26 or 27).
		primaryLocationPolyline?.zIndex = 28f

		// The start placemark is required by !!, while the finish placemark and polyline are
		// passed as possibly null.
		val trackEvent = EventMapObjects(startMarker!!, finishMarker, primaryLocationPolyline)

		return EventMarker(trackEvent)
	}

	/**
	 * Used for TRIP and TOTAL events; unlike createTripRouteMarker, start and finish markers stay
	 * visible and the polyline has a white outline.
	 */
	private fun createTrackMarker(event: UnitEvent): EventMarker {
		val firstTrackLocation = event.track.first()
		val lastTrackLocation = event.track.last()

		val startMarker = mapView?.map?.mapObjects?.addPlacemark(toPoint(firstTrackLocation.latitude, firstTrackLocation.longitude))
		startMarker?.setIcon(
			ImageProvider.fromBitmap(
				ViewUtils.bitmapOf(
					activity!!, R.drawable.ic_route_start
				)
			)
		)
		startMarker?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

		val finishMarker = mapView?.map?.mapObjects?.addPlacemark(toPoint(lastTrackLocation.latitude, lastTrackLocation.longitude))
		finishMarker?.setIcon(
			ImageProvider.fromBitmap(
				ViewUtils.bitmapOf(
					activity!!, R.drawable.ic_route_finish
				)
			)
		)
		finishMarker?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

		val polylineMapObject = ArrayList<Point>()
		polylineMapObject.addAll(toPoints(event.track))
		var primaryLocationPolyline = mapView?.map?.mapObjects?.addPolyline(Polyline(polylineMapObject))
		primaryLocationPolyline?.setStrokeColor(ContextCompat.getColor(activity!!, R.color.event_track))
		primaryLocationPolyline?.setOutlineColor(ContextCompat.getColor(activity!!, R.color.white))
		primaryLocationPolyline?.setOutlineWidth(ViewUtils.toStrokeWidth(0.9f))
		primaryLocationPolyline?.setStrokeWidth(ViewUtils.toStrokeWidth(0.9f))
		primaryLocationPolyline?.zIndex = 27f

		val trackEvent = EventMapObjects(startMarker!!, finishMarker, primaryLocationPolyline)

		return EventMarker(trackEvent)
	}

	/**
	 * Finds the MapView, parks the camera at (0, 0) zoom 3, registers listeners and clears any
	 * leftover map objects.
	 */
	private fun setupMap(view: View) {
		mapView = view.findViewById<MapView>(R.id.mapView)

		mapView?.mapWindow?.map?.logo?.setAlignment(Alignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM))

		mapView?.mapWindow?.map?.move(
			CameraPosition(toPoint(0.0, 0.0), 3f, 0f, 0f),
			Animation(Animation.Type.SMOOTH, 0f),
			null
		)

		mapView?.mapWindow?.map?.addCameraListener(cameraPositionListener)
		mapView?.mapWindow?.map?.addInputListener(inputListener)

		// Posting delays the ready callback until after this call and onCreateView finish, so the
		// host sees a fully set-up map.
		view.postDelayed(
			{ notifyMapReady() },
			10
		)

		mapView?.map?.mapObjects?.clear()
	}

	/**
	 * Guarded by mapReady so the ready listener is skipped once that flag is true.
	 */
	private fun notifyMapReady() {
		if (!mapReady) getOnMapReadyListener()?.onMapReady()
	}

	/**
	 * Both callbacks get the same userData, which is the unit or cluster tag stored by
	 * setMarkerIcon and setClusterIcon.
	 */
	private fun onMarkerTapped(mapObject: MapObject, point: Point): Boolean {
		markerTapListener?.onResult(mapObject.userData)
		eventTapListener?.onResult(mapObject.userData)
		return true
	}

	/**
	 * Accepts Any? because the marker classes keep their map objects untyped; null and
	 * non-MapObject values are ignored, and removal failures are logged.
	 */
	private fun removeMapObject(mapObject: Any?) {
		try {
			if (mapObject == null) {
				return
			}

			if (mapObject is MapObject) {
				mapView?.map?.mapObjects?.remove(mapObject)
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	/**
	 * Creates the URL provider first, then adds a non-cacheable tile layer named geofence and
	 * keeps it in the companion so clearOverlays can remove it.
	 */
	private fun initGeofenceLayer(baseUrl: String, sid: String) {
		try {
			tileUrlProvider = TileUrlProvider(baseUrl, sid)
			geofenceLayer = mapView!!.mapWindow.map.addTileLayer(
				"geofence",
				LayerOptions().setCacheable(false).setVersionSupport(false)
			) { tileDataSourceBuilder -> configureTileSource(tileDataSourceBuilder) }
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	/**
	 * Called by MapKit while building the tile layer; tileUrlProvider must be set by then or !!
	 * throws.
	 */
	private fun configureTileSource(tileDataSourceBuilder: TileDataSourceBuilder) {
		tileDataSourceBuilder.setTileFormat(TileFormat.PNG)
		tileDataSourceBuilder.setTileUrlProvider(tileUrlProvider!!)
		tileDataSourceBuilder.setProjection(Projections.getSphericalMercator())
		tileDataSourceBuilder.setImageUrlProvider(DefaultImageUrlProvider())
	}

	private fun toPoints(positions: List<Position>): List<Point> {
		val delegate = positions.map { location: Position -> Point(location.latitude, location.longitude) }

		return delegate
	}

	private fun toPoint(latitude: Double, longitude: Double): Point {
		return Point(latitude, longitude)
	}

	/**
	 * Creates a flat, centred location placemark with id -1 and empty strings; unlike
	 * setMarkerIcon it adds no tap listener and no userData.
	 */
	override fun addUnitMarker(currentLocation: Location, myLocationBitmap: Bitmap): MapUnitMarker {
		val marker = MapUnitMarker(-1, currentLocation.latitude, currentLocation.longitude, "", "")

		val placemark = mapView?.map?.mapObjects?.addPlacemark(toPoint(marker.latitude, marker.longitude)) !!

		placemark.setIcon(ImageProvider.fromBitmap(myLocationBitmap))
		placemark.setIconStyle(IconStyle().setAnchor(PointF(.5f, .5f)).setFlat(true))

		marker.mapMarker = placemark
		return marker
	}

	/**
	 * Stores the zoom limits in the companion, so they apply to every controller, then clamps the
	 * current camera at once without animation.
	 */
	override fun setMapPadding(newMinZoom: Int, newMaxZoom: Int) {
		minZoom = newMinZoom
		maxZoom = newMaxZoom

		val currentPosition = mapView?.map?.cameraPosition
		if (currentPosition != null) {
			// Both checks use the zoom read before either move, so at most the original zoom is
			// compared against each limit.
			if (currentPosition.zoom > maxZoom!!)
				mapView!!.map.move(
					CameraPosition(currentPosition.target, maxZoom!!.toFloat(), currentPosition.azimuth, currentPosition.tilt)
				)

			if (currentPosition.zoom < minZoom!!)
				mapView!!.map.move(
					CameraPosition(currentPosition.target, minZoom!!.toFloat(), currentPosition.azimuth, currentPosition.tilt)
				)
		}
	}

	/**
	 * Checks the whole display, not the map view: e.g. height 1920 px, padding 1800 and density 3
	 * leave 120 px, under 80 dp (240 px), so the call returns.
	 */
	override fun moveCameraToRegion(geoRect: GeoRect, padding: Int) {
		val metrics = DisplayMetrics()
		activity!!.windowManager.defaultDisplay.getMetrics(metrics)

		if (metrics.heightPixels - padding < ViewUtils.dpToPx(80f)) {
			return
		} else if (metrics.widthPixels - padding < ViewUtils.dpToPx(80f)) {
			return
		}

		val list: MutableList<Point> = mutableListOf<Point>()
		// Two opposite corners are enough because only their bounding box is used for framing.
		list.add(toPoint(geoRect.northEast.latitude, geoRect.northEast.longitude))
		list.add(toPoint(geoRect.southWest.latitude, geoRect.southWest.longitude))

		// Framing runs 200 ms later, so the window size and focusOffset are read at that moment
		// rather than now.
		mapView!!.postDelayed(
			{ zoomToPointsDelayed(padding, list) },
			200
		)
	}

	/**
	 * Draws one unit as a flat centred placemark, plus optional name and driver labels at the same
	 * point, offset downward by their anchors.
	 */
	override fun setMarkerIcon(unitMarker: MapUnitMarker, bitmapDescriptor: Bitmap) {
		unitMarkers = ArrayList<PlacemarkMapObject>()

		val placemark = mapView?.map?.mapObjects?.addPlacemark(toPoint(unitMarker.latitude, unitMarker.longitude)) !!

		placemark.setIcon(ImageProvider.fromBitmap(bitmapDescriptor))
		placemark.setUserData(unitMarker.tag)
		// Selected units sit at zIndex 27, others at 26, so a selected unit draws above its
		// neighbours.
		placemark.zIndex = (if (unitMarker.isSelected) 27f else 26f)
		placemark.addTapListener(tapListener)
		placemark.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))

		unitMarker.mapMarker = placemark
		unitMarkers?.add(placemark)

		var textColor: Int = -1

		// The infix and binds tighter than ==, so the night bits are masked first and then
		// compared with UI_MODE_NIGHT_YES.
		val nightMode = activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
		if (nightMode) {
			// Outside night mode textColor keeps its initial value when passed to createLabel.
			textColor = ViewUtils.color(activity!!, R.color.unit_name_dark_outline)
		}
		if (showUnitNames) {
			val labelMarker =
				mapView?.map?.mapObjects?.addPlacemark(toPoint(unitMarker.latitude, unitMarker.longitude)) !!

			labelMarker.setIcon(
				ImageProvider.fromBitmap(
					ViewUtils.createLabel(
						unitMarker.name,
						activity!!.resources.displayMetrics.density,
						ViewUtils.color(activity!!, R.color.colorPrimary),
						textColor
					)
				)
			)
			labelMarker.zIndex = (if (unitMarker.isSelected) 27f else 26f)
			// A negative y anchor places the point above the bitmap, so a y of -1.8 draws the
			// label below the unit icon.
			labelMarker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, -1.8f)))
			unitMarker.nameLabel = labelMarker
			unitMarkers?.add(labelMarker)
		}

		val driversMarker = unitMarker.drivers

		if (!driversMarker.isNullOrEmpty() && showDriverCount) {
			val driversMapObject = mapView?.map?.mapObjects?.addPlacemark(
				toPoint(
					unitMarker.latitude,
					unitMarker.longitude
				)
			) !!

			// One driver shows that driver's text itself; e.g. three drivers show "3 " followed by
			// the map_drivers string.
			val driverTitle = if (driversMarker.size == 1) driversMarker.first()
			else (driversMarker.size.toString() + " " + (if (activity != null) activity!!.getString(R.string.map_drivers) else null))

			driversMapObject.setIcon(
				ImageProvider.fromBitmap(
					ViewUtils.createLabel(
						driverTitle,
						activity!!.resources.displayMetrics.density,
						ViewUtils.color(activity!!, R.color.colorPrimary),
						textColor
					)
				)
			)
			driversMapObject.zIndex = (if (unitMarker.isSelected) 27f else 26f)

			// Drivers label goes below the unit name label when both are shown
			if (showUnitNames) driversMapObject.setIconStyle(IconStyle().setAnchor(PointF(0.5f, -2.8f)))
			else driversMapObject.setIconStyle(IconStyle().setAnchor(PointF(0.5f, -1.8f)))
			unitMarker.driverLabel = driversMapObject
			unitMarkers?.add(driversMapObject)
		}

		// Runs for every drawn unit, after all of its placemarks are in unitMarkers.
		unitMarkerListener?.onUnitClick(unitMarker)
	}

	/**
	 * Fractional screen coordinates are truncated; the !! throws if there is no map window or
	 * worldToScreen gives no point.
	 */
	override fun toScreenPoint(latitude: Double, longitude: Double): android.graphics.Point {
		val point = mapView?.mapWindow?.worldToScreen(toPoint(latitude, longitude))
		return android.graphics.Point(point!!.x.toInt(), point.y.toInt())
	}

	/**
	 * Skips MapKit start when onCreateView fell back to a view without a map.
	 */
	override fun onActivityStarted(activity: Activity) {
		super.onActivityStarted(activity)
		if (mapView == null) return
		MapKitFactory.getInstance().onStart()
		mapView!!.onStart()
	}

	/**
	 * Centres on the unit; visible=true also zooms to 16, visible=false keeps the current zoom,
	 * and azimuth and tilt stay the same.
	 */
	override fun setMarkerVisible(unitMarker: MapUnitMarker, visible: Boolean) {
		val currentPosition = mapView!!.map.cameraPosition
		val position = CameraPosition(
			toPoint(unitMarker.latitude, unitMarker.longitude),
			if (visible) 16f else currentPosition.zoom,
			currentPosition.azimuth,
			currentPosition.tilt
		)

		mapView?.map?.move(
			position,
			Animation(Animation.Type.SMOOTH, 0f),
			null
		)
	}

	/**
	 * Stops the view and MapKit before the superclass handles the stop, the reverse of the order
	 * used in onActivityStarted.
	 */
	override fun onActivityStopped(activity: Activity) {
		if (mapView != null) {
			mapView!!.onStop()
			MapKitFactory.getInstance().onStop()
		}
		super.onActivityStopped(activity)
	}

	/**
	 * Makes the route markers and the last unit's placemarks visible again after selectMarker hid
	 * them; nothing is removed.
	 */
	override fun clearMap() {
		if (startMarker != null) startMarker!!.isVisible = true
		if (finishMarker != null) finishMarker!!.isVisible = true
		if (unitMarkers != null) {
			val markers = unitMarkers!!

			for (marker in markers) {
				marker.isVisible = true
			}
		}
	}

	// No layer jobs run on this engine.
	override fun removeAllMarkers() {}

	/**
	 * Clears every map object, including unit markers, event shapes and traces.
	 */
	override fun addTileLayer(mapLayer: MapLayer, baseUrl: String, sid: String, timestamp: Long, showAttribution: Boolean) {
		mapView?.map?.mapObjects?.clear()
	}

	/**
	 * The old geofence layer is removed at once, and the new one is built 500 ms later on the main
	 * thread.
	 */
	override fun setTileParams(baseUrl: String, sid: String) {
		clearOverlays()
		val handler = Handler(Looper.getMainLooper())
		handler.postDelayed(
			{ initGeofenceLayer(baseUrl, sid) },
			500
		)
	}

	override fun setCameraIdleCallback(action: Action?) {
		zoomChangeListener = action
	}

	/**
	 * Frames all markers with the center_on_map_padding inset; a single marker gives a one-point
	 * bounding box, and an empty list leaves the camera alone.
	 */
	override fun showMarkers(unitMarkers: List<MapUnitMarker>) {
		if (unitMarkers.isEmpty()) {
			return
		}

		val points = ArrayList<Point>()
		for (marker in unitMarkers) {
			points.add(toPoint(marker.latitude, marker.longitude))
		}

		// resources!! throws if the controller is not attached to an activity.
		val padding = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
		mapView!!.mapWindow.setFocusRect(
			ScreenRect(
				ScreenPoint(padding.toFloat(), focusOffset + padding.toFloat()),
				ScreenPoint(
					mapView!!.mapWindow.width() - padding.toFloat(),
					mapView!!.mapWindow.height() - padding.toFloat()
				)
			)
		)

		val boundingBox = BoundingBoxHelper.getBounds(Polyline(points))
		val geometry = Geometry.fromBoundingBox(boundingBox)
		val position = mapView!!.map.cameraPosition(geometry)
		val animation = Animation(Animation.Type.SMOOTH, 0f)

		mapView!!.map.move(position, animation, null)
	}

	/**
	 * Mutates and returns the same marker; the placemark moves only when mapMarker is a
	 * PlacemarkMapObject.
	 */
	override fun updateMarkerPosition(myLocationMarker: MapUnitMarker, currentLocation: Location): MapUnitMarker {
		myLocationMarker.latitude = currentLocation.latitude
		myLocationMarker.longitude = currentLocation.longitude

		val mapObject = myLocationMarker.mapMarker

		if (mapObject != null) {
			if (mapObject is PlacemarkMapObject) (myLocationMarker.mapMarker as PlacemarkMapObject).setGeometry(
				toPoint(
					currentLocation.latitude,
					currentLocation.longitude
				)
			)
		}

		return myLocationMarker
	}

	override fun setCameraChangeListener(onCameraChangeListener: OnCameraChangeListener?) {
		cameraChangeListener = onCameraChangeListener
	}

	override fun setMarkerClickListener(resultCallback: ResultCallback?) {
		markerTapListener = resultCallback
	}

	/**
	 * Initializes MapKit, inflates the map layout and sets it up; on some native errors it returns
	 * an empty View, so mapView stays null and the rest is skipped.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
		var view: View

		try {
			// MapKit initialization happens inside AppState.runIfActive, so an error thrown there
			// reaches the catch below.
			AppState.runIfActive {
				MapKitFactory.setApiKey(AppState.userId)
				MapKitFactory.initialize(activity)
			}
			// Runs only when setup did not throw; the AssertionError branch compares these two
			// values.
			AppState.userName = AppState.userId

			view = inflater.inflate(R.layout.controller_yandex_map, container, false)
		} catch (ex: Error) {
			// A missing native library marks the session as not running and returns an empty View.
			if (ex is UnsatisfiedLinkError) {
				AppState.sessionRunning = false

				view = View(activity)
			} else if (ex is AssertionError) {
				// If the two values differ (the assignment above was not reached), the app
				// relaunches when a launch intent exists; if they already match, the layout is
				// inflated anyway.
				if (AppState.userId != AppState.userName) {
					if (activity != null) {
						if (activity!!.applicationContext != null) {
							val launchIntent = activity!!.applicationContext
								.packageManager
								.getLaunchIntentForPackage(activity!!.applicationContext.packageName)

							if (launchIntent != null) {
								launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

								// Relaunch the app in a fresh task and end the current process
								activity!!.applicationContext.startActivity(launchIntent)

								Runtime.getRuntime().exit(0)
							}
						}
					}

					view = View(activity)
				} else {
					view = inflater.inflate(R.layout.controller_yandex_map, container, false)
				}
			} else {
				view = View(activity)
			}
		}

		mapView = view.findViewById(R.id.mapView)
		// The fallback views above hold no map, so there is nothing more to set up.
		if (mapView == null) return view

		// Stored in the companion, so a newer view replaces the traffic layer used by
		// setCompassEnabled for every instance.
		trafficLayer = MapKitFactory.getInstance().createTrafficLayer(mapView!!.mapWindow)

		setupMap(view)

		// Started here because the view is already visible after creation; onActivityStarted
		// repeats this for later starts.
		MapKitFactory.getInstance().onStart()
		mapView!!.onStart()

		try {
			// Uses the same night-mode test as setMarkerIcon; a failure is logged and the map
			// keeps its default mode.
			mapView!!.mapWindow.map.setNightModeEnabled(
				activity!!.resources.configuration.uiMode and
						Configuration.UI_MODE_NIGHT_MASK ==
						Configuration.UI_MODE_NIGHT_YES
			)
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		return view
	}

	/**
	 * The focus rectangle has no padding, only focusOffset at the top; bearing becomes azimuth and
	 * tilt is reset to 0.
	 */
	override fun moveCamera(mapCameraPosition: CameraPosition2) {
		val position = CameraPosition(
			toPoint(mapCameraPosition.latitude, mapCameraPosition.longitude),
			mapCameraPosition.zoom.toFloat(),
			mapCameraPosition.bearing.toFloat(),
			0f
		)
		mapView!!.mapWindow.setFocusRect(
			ScreenRect(
				ScreenPoint(0f, focusOffset.toFloat()),
				ScreenPoint(mapView!!.mapWindow.width().toFloat(), mapView!!.mapWindow.height().toFloat())
			)
		)

		mapView!!.map.move(position, Animation(Animation.Type.SMOOTH, 0f), null)
	}

	/**
	 * Listeners are removed before the objects are cleared and MapKit is stopped, so no callback
	 * reaches a view being torn down.
	 */
	override fun onDestroyView(view: View) {
		mapView?.mapWindow?.map?.removeCameraListener(cameraPositionListener)
		mapView?.mapWindow?.map?.removeInputListener(inputListener)
		mapView?.mapWindow?.map?.mapObjects?.clear()
		mapView?.onStop()
		MapKitFactory.getInstance().onStop()

		super.onDestroyView(view)
	}

	/**
	 * Moves the camera to an existing event shape: a single placemark is centred at zoom 16
	 * north-up, a shape with a finish marker is framed as a whole.
	 */
	override fun addShape(eventMarker: EventMarker) {
		if (eventMarker.mapObjects.marker !is PlacemarkMapObject) {
			return
		}

		try {
			if (eventMarker.mapObjects.finishMarker == null) {
				var markerMapObject: PlacemarkMapObject =
					eventMarker.mapObjects.marker as PlacemarkMapObject
				var position = CameraPosition(markerMapObject.geometry, 16f, 0f, 0f)

				mapView!!.map.move(position, Animation(Animation.Type.SMOOTH, 0f), null)
			} else {
				// A finish marker that is not a placemark stops here without moving the camera.
				if (eventMarker.mapObjects.finishMarker !is PlacemarkMapObject) {
					return
				}

				var points: MutableList<Point> = ArrayList<Point>()

				var polyline: PolylineMapObject
				var startPoint: PlacemarkMapObject =
					eventMarker.mapObjects.marker as PlacemarkMapObject

				points.add(startPoint.geometry)
				val finishPoint = eventMarker.mapObjects.finishMarker as PlacemarkMapObject
				points.add(finishPoint.geometry)

				if (eventMarker.mapObjects.polyline != null) {
					polyline = eventMarker.mapObjects.polyline as PolylineMapObject

					// Start and finish repeat the polyline's end points, which does not change the
					// bounding box.
					for (point in polyline.geometry.points) points.add(point)
				}
				val padding = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
				// Framing is posted 100 ms later and animated over 0.3 s through
				// zoomToPointsWithPadding.
				mapView!!.postDelayed(
					{ zoomToPointsWithPadding(padding, points) },
					100
				)
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	/**
	 * Builds only the MapEvent model; nothing is drawn here.
	 */
	override fun addMarkerAt(latitude: Double, longitude: Double): MapEvent {
		return MapEvent.create(latitude, longitude)
	}

	/**
	 * Passes the argument as the camera azimuth, keeps the current zoom and resets tilt to 0, with
	 * a 0.3 s animation.
	 */
	override fun setZoom(zoom: Float) {
		val cameraPosition = mapView?.mapWindow?.map?.cameraPosition
		if (cameraPosition != null) {
			val position = CameraPosition(cameraPosition.target, cameraPosition.zoom, zoom, 0f)

			mapView!!.mapWindow?.map?.move(position, Animation(Animation.Type.SMOOTH, 0.3f), null)
		}
	}

	/**
	 * Each part goes through removeMapObject, so null parts of a single-placemark shape are
	 * skipped.
	 */
	override fun removeShape(eventMarker: EventMarker) {
		removeMapObject(eventMarker.mapObjects.marker)
		removeMapObject(eventMarker.mapObjects.finishMarker)
		removeMapObject(eventMarker.mapObjects.polyline)
	}

	override fun setOnMapLoadedCallback(resultCallback: OnFinishedCallback?) {
		cameraGestureListener = resultCallback
	}

	/**
	 * Like setMarkerIcon without labels: always zIndex 26, and not added to unitMarkers, so
	 * selectMarker and clearMap leave it alone.
	 */
	override fun setClusterIcon(unitMarker: MapEvent, bitmapDescriptor: Bitmap) {
		val placemark = mapView?.map?.mapObjects?.addPlacemark(toPoint(unitMarker.latitude, unitMarker.longitude)) !!
		placemark.setIcon(ImageProvider.fromBitmap(bitmapDescriptor))
		placemark.setUserData(unitMarker.tag)
		placemark.zIndex = 26f
		placemark.addTapListener(tapListener)
		placemark.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))
		unitMarker.mapMarker = placemark
	}

	override fun setOnMapReadyListener(onMapReadyListener: OnMapReadyListener?) {
		mapReadyListener = onMapReadyListener
	}

	override fun setMyLocationEnabled(myLocationEnabled: Boolean) {
		// Only later setMarkerIcon calls read this; labels already drawn stay as they are.
		showUnitNames = myLocationEnabled
	}

	override fun setOnPointClickListener(onPointClickListener: OnMarkerSelectedListener?) {
		mapLongTapListener = onPointClickListener
	}

	override fun removeMarker(trackMapEventMarker: MapEvent) {
		removeMapObject(trackMapEventMarker.mapMarker)
	}

	/**
	 * Hides the route markers and the last unit's placemarks, then centres the event placemark at
	 * zoom 16 with north up and no tilt.
	 */
	override fun selectMarker(eventMarker: MapEvent) {
		if (startMarker != null) startMarker!!.isVisible = false
		if (finishMarker != null) finishMarker!!.isVisible = false

		if (unitMarkers != null) {
			for (marker in unitMarkers!!) {
				marker.isVisible = false
			}
		}

		if (eventMarker.mapMarker !is PlacemarkMapObject) {
			return
		}

		try {
			val placemarkMapObject: PlacemarkMapObject =
				eventMarker.mapMarker as PlacemarkMapObject
			val position = CameraPosition(placemarkMapObject.geometry, 16f, 0f, 0f)

			mapView!!.map.move(
				position,
				Animation(Animation.Type.SMOOTH, 0f),
				null
			)
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	/**
	 * Moves the unit icon and both labels to the same point; each has its own try so a failure on
	 * one still moves the others.
	 */
	override fun moveMarker(unitMarkerFrom: MapUnitMarker, position: Pair<Double, Double>) {
		var travelingMarker = unitMarkerFrom.mapMarker
		var nameMarker = unitMarkerFrom.nameLabel
		var driversMarker = unitMarkerFrom.driverLabel

		if (travelingMarker != null) {
			try {
				if (travelingMarker is PlacemarkMapObject) {
					travelingMarker.setGeometry(toPoint(position.first, position.second))
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
			}
		}

		try {
			if (nameMarker != null) {
				if (nameMarker is PlacemarkMapObject) {
					nameMarker.setGeometry(toPoint(position.first, position.second))
				}
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		try {
			if (driversMarker != null) {
				if (driversMarker is PlacemarkMapObject) {
					driversMarker.setGeometry(
						toPoint(
							position.first,
							position.second
						)
					)
				}
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		unitMarkerListener?.onUnitClick(unitMarkerFrom)
	}

	override fun getOnMapReadyListener(): OnMapReadyListener? {
		return mapReadyListener
	}

	/**
	 * Toggles traffic visibility; does nothing when no traffic layer exists, and exceptions are
	 * dropped without logging.
	 */
	override fun setCompassEnabled(compassEnabled: Boolean) {
		try {
			trafficLayer?.setTrafficVisible(compassEnabled)
		} catch (ex: Exception) {
		}
	}

	/**
	 * Removes the polylines that fitShape stored in unitTrace.mapObject; the reference itself is
	 * left in place.
	 */
	override fun addPolygon(unitTrace: UnitTrace) {
		var traceMapObjects = unitTrace.mapObject
		if (traceMapObjects is TraceMapObjects) {
			val polylines = traceMapObjects.polylines
			if (polylines != null) {
				for (polyline in polylines)
					removeMapObject(polyline)
			}
		}
	}

	override fun createMarker(latitude: Double, longitude: Double): MapUnitMarker {
		return MapUnitMarker.create(latitude, longitude)
	}

	/**
	 * Returns a default CameraPosition2 when there is no camera yet; tilt is not copied.
	 */
	override fun getCameraPosition(): CameraPosition2 {
		var result = CameraPosition2()

		val cameraPosition = mapView?.mapWindow?.map?.cameraPosition

		if (cameraPosition != null) {
			result.latitude = cameraPosition.target.latitude
			result.longitude = cameraPosition.target.longitude
			result.bearing = cameraPosition.azimuth
			result.zoom = cameraPosition.zoom
		}
		return result
	}

	/**
	 * Throws when no map is available; the bottom-left corner is passed first and the top-right
	 * second.
	 */
	override fun getVisibleRegion(): GeoRect {
		val region = mapView?.map?.visibleRegion!!

		return GeoRect(
			GeoPoint(region.bottomLeft.latitude, region.bottomLeft.longitude),
			GeoPoint(region.topRight.latitude, region.topRight.longitude)
		)
	}

	/**
	 * Returns null when there is no map window or screenToWorld gives no world point for that
	 * pixel.
	 */
	override fun toLatLng(x: Float, y: Float): GeoPoint? {
		val worldPoint = mapView?.mapWindow?.screenToWorld(ScreenPoint(x, y))
		return if (worldPoint != null) GeoPoint(worldPoint.latitude, worldPoint.longitude) else null
	}

	override fun setOnInfoClickListener(resultCallback: ResultCallback?) {
		eventTapListener = resultCallback
	}

	/**
	 * Route mode adds only a centred start-stop icon; otherwise it adds start and finish pins
	 * anchored near their bottom, all at zIndex 27.
	 */
	override fun fitBounds(startPoint: GeoPoint, endPoint: GeoPoint, isRoute: Boolean) {
		if (isRoute) {
			startMarker = mapView?.map?.mapObjects?.addPlacemark(Point(startPoint.latitude, startPoint.longitude))!!
			startMarker!!.setIcon(
				ImageProvider.fromBitmap(
					ViewUtils.bitmapOf(
						activity!!,
						R.drawable.ic_track_start_stop
					)
				)
			)
			startMarker!!.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)))
			startMarker!!.zIndex = 27f
		} else {
			startMarker = mapView?.map?.mapObjects?.addPlacemark(Point(startPoint.latitude, startPoint.longitude))!!
			startMarker!!.setIcon(
				ImageProvider.fromBitmap(
					ViewUtils.bitmapOf(
						activity!!,
						R.drawable.ic_route_start
					)
				)
			)
			startMarker!!.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
			startMarker!!.zIndex = 27f

			finishMarker = mapView?.map?.mapObjects?.addPlacemark(toPoint(endPoint.latitude, endPoint.longitude))!!
			finishMarker!!.setIcon(
				ImageProvider.fromBitmap(
					ViewUtils.bitmapOf(
						activity!!,
						R.drawable.ic_route_finish
					)
				)
			)
			finishMarker!!.zIndex = 27f
			finishMarker!!.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

		}
	}

	/**
	 * The field is cleared only for a valid layer, even if removal threw; an invalid layer stays
	 * referenced.
	 */
	override fun clearOverlays() {
		if (geofenceLayer != null) {
			if (geofenceLayer!!.isValid()) {
				try {
					geofenceLayer!!.dataSourceLayer().clear()
					geofenceLayer!!.remove()
				} catch (ex: Exception) {
					ex.printStackTrace()
				}
				geofenceLayer = null
			}
		}
	}

	/**
	 * Same camera move as setMarkerVisible: selected zooms to 16, otherwise the zoom is kept.
	 */
	override fun setMarkerSelected(marker: MapUnitMarker, selected: Boolean) {
		val currentPosition = mapView!!.map.cameraPosition
		val position = CameraPosition(
			toPoint(marker.latitude, marker.longitude),
			if (selected) 16f else currentPosition.zoom,
			currentPosition.azimuth,
			currentPosition.tilt
		)
		mapView!!.map.move(position, Animation(Animation.Type.SMOOTH, 0f), null)
	}

	override fun setTrafficEnabled(trafficEnabled: Boolean) {
		// Read by setMarkerIcon, so only units drawn later get or lose their drivers label.
		showDriverCount = trafficEnabled
	}

	/**
	 * A single flag drives zoom gestures, scroll gestures and view clickability together.
	 */
	override fun setGesturesEnabled(indoorEnabled: Boolean) {
		zoomGesturesEnabled = indoorEnabled
		mapView?.mapWindow?.map?.isZoomGesturesEnabled = zoomGesturesEnabled
		mapView?.mapWindow?.map?.isScrollGesturesEnabled = zoomGesturesEnabled

		mapView?.isClickable = indoorEnabled
	}

	/**
	 * setTileParams clears again and schedules the new geofence layer 500 ms later.
	 */
	override fun setAttribution(baseUrl: String, sid: String) {
		clearOverlays()
		setTileParams(baseUrl, sid)
	}

	override fun hideShape(eventMarker: EventMarker) {
	}

	/**
	 * Removes the icon and both labels before notifying, so the listener sees the unit already off
	 * the map.
	 */
	override fun removeMarkerOverlay(unitMarker: MapUnitMarker) {
		removeMapObject(unitMarker.mapMarker)
		removeMapObject(unitMarker.nameLabel)
		removeMapObject(unitMarker.driverLabel)
		markerMovedListener?.onUnitSelected(unitMarker)
	}

	/**
	 * Builds only the model from the unit; no placemark is created until setMarkerIcon runs.
	 */
	override fun addMarkerForUnit(unit: Unit, centerOnMarker: Boolean): MapUnitMarker {
		return MapUnitMarker.fromUnit(unit)
	}

	override fun setOnUnitSelectListener(resultCallback: OnUnitClickListener?) {
		unitMarkerListener = resultCallback
	}

	override fun createEventMarker(unitEvent: UnitEvent): MapEvent {
		return MapEvent.fromUnitEvent(unitEvent)
	}

	/**
	 * Rejects insets that leave under 150 dp of height or 80 dp of width; e.g. 1920 px, top 300,
	 * bottom 900 leave 720 px, above 450 px at density 3.
	 */
	override fun animateBounds(left: Int, top: Int, right: Int, bottom: Int, smoothScroll: Boolean) {
		val metrics = DisplayMetrics()
		activity!!.windowManager.defaultDisplay.getMetrics(metrics)

		var height = metrics.heightPixels - top - bottom

		if (height < ViewUtils.dpToPx(150f)) {
			return
		}

		if ((metrics.widthPixels - left - right) < ViewUtils.dpToPx(80f)) {
			return
		}

		// Only the bottom inset becomes view padding; top is kept as focusOffset for later focus
		// rectangles, and left and right are used only in the check.
		mapView?.setPadding(0, 0, 0, bottom)
		focusOffset = top
	}

	override fun setOnMarkerSelectedListener(markerSelectedListener: OnUnitSelectedListener?) {
		markerMovedListener = markerSelectedListener
	}

	override fun getZoom(): Float {
		return mapView?.map?.cameraPosition?.zoom ?: 0f
	}

	/**
	 * Draws a unit trace only at zoom 13 or closer, as a wide end-colour polyline (z 26) under a
	 * narrow start-colour one (z 27).
	 */
	override fun fitShape(unitTrace: UnitTrace, start_color: Int, end_color: Int) {
		if (unitTrace.segments.isEmpty()) {
			return
		}

		val map = mapView?.map
		if (map == null) return
		else if (map.cameraPosition.zoom < 13f) {
			return
		}

		val eventList = mutableListOf<PolylineMapObject>()
		val points: MutableList<Point> = ArrayList<Point>()

		var alpha = 255
		var index = 1

		val colors = mutableListOf<Int>()
		val endColors = mutableListOf<Int>()
		val indexes = mutableListOf<Int>()

		// Each trace segment is drawn a little more transparent than the previous one
		for (locations in unitTrace.segments.values) {
			for (location in locations) {
				points.add(toPoint(location.latitude, location.longitude))

				colors.add(ColorUtils.setAlphaComponent(start_color, alpha))
				endColors.add(ColorUtils.setAlphaComponent(end_color, alpha))
				indexes.add(index)

				// Every point gets its own palette index starting at 1, and palette entry i+1
				// holds the colour of point i.
				index += 1
			}

			alpha = maxOf(alpha - 17, 0)
		}

		// A polyline of n points has n-1 segments, so the last index is dropped; e.g. segments of
		// 2 and 3 points give 5 points, indexes 1 to 4, and each piece takes the alpha of its
		// starting point.
		if (!indexes.isEmpty()) {
			indexes.removeAt(indexes.lastIndex)
		}

		var polylineReverse =
			mapView?.map?.mapObjects?.addPolyline(
				Polyline(points)
			)

		if (polylineReverse != null) {
			polylineReverse.setStrokeColors(indexes)
			for ((paletteIndex, paletteColor) in endColors.iterator().withIndex()) {
				polylineReverse.setPaletteColor(paletteIndex + 1, paletteColor)
			}
			polylineReverse.strokeWidth = ViewUtils.toStrokeWidth(2.6999998f)
			polylineReverse.zIndex = 26f

			eventList.add(polylineReverse)
		}

		var polyline =
			mapView?.map?.mapObjects?.addPolyline(
				Polyline(points)
			)

		if (polyline != null) {
			polyline.setStrokeColors(indexes)
			for ((paletteIndex, paletteColor) in colors.iterator().withIndex()) {
				polyline.setPaletteColor(paletteIndex + 1, paletteColor)
			}

			polyline.strokeWidth = ViewUtils.toStrokeWidth(0.9f)
			polyline.zIndex = 27f

			eventList.add(polyline)
		}

		// Saved so addPolygon can later remove both polylines.
		unitTrace.mapObject = TraceMapObjects(eventList)
	}

	override fun setOnLocationChangeListener(onLocationChangeListener: OnLocationChangeListener?) {
		mapTapListener = onLocationChangeListener
	}

	/**
	 * TRIP and TOTAL become visible-track shapes, SPEEDING a red route with hidden end markers,
	 * and all other types a single event placemark.
	 */
	override fun createShape(event: UnitEvent): EventMarker {
		var type = EventType.Companion.fromType(event.type)

		return when (type) {
			EventType.TRIP -> createTrackMarker(event)
			EventType.TOTAL -> createTrackMarker(event)
			EventType.SPEEDING -> createTripRouteMarker(event)
			else -> createTheftMarker(event)
		}
	}

	/**
	 * Companion fields are shared by every instance and survive view recreation, so zoom limits
	 * and layers set by one controller affect the others.
	 */
	companion object {
		private var trafficLayer: TrafficLayer?=null
		private var minZoom: Int?=null
		private var maxZoom: Int?=null

		private var geofenceLayer: Layer?=null
	}
}
