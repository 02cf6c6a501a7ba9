/*
 * Drives a map controller for the monitoring, unit info and unit history screens, and either
 * redraws unit markers or focuses on history event markers. setUnitMarkers stores the markers, and
 * updateCamera draws them once the map is ready; until then pendingRefresh carries the request.
 * Showing a trip or speeding event clears pendingRefresh, so later camera updates centre on that
 * event until onFinished marks the history as done. The last camera position is kept in the
 * companion and shared by every instance, and a camera locked by the toggle stops all updateCamera
 * work.
 */
package app.monitoring

import android.os.Bundle
import app.map.BaseMapController
import app.map.OnFinishedCallback
import app.map.OnToggleListener
import mapcamera.CameraPosition2
import app.map.markers.EventMarker
import app.map.markers.MapUnitMarker
import com.jalberix.wialon.domain.entities.UnitEvent

class MonitoringMapFragment : BaseMapController, OnToggleListener, OnFinishedCallback {
    /**
     * Both constructors start in monitoring state with a refresh pending, so the first
     * updateCamera on a ready map draws the markers; they also register this object as the
     * location and gesture listener.
     */
    constructor() : super(false){
        setLocationRequestListener(this)
        setMapGestureListener(this)
        pendingRefresh = true
        mapState = MapState.MAP_MONITORING
    }

    constructor(args: Bundle) : super(args) {
        setLocationRequestListener(this)
        setMapGestureListener(this)
        pendingRefresh = true
        mapState = MapState.MAP_MONITORING
    }

    override fun setUnitMarkers(unitMarkers: List<MapUnitMarker>) {
        super.setUnitMarkers(unitMarkers)
        // The list is kept so that a later updateCamera or refreshUnitMarkers can draw it once the
        // map is ready.
        this.unitMarkers = unitMarkers

        updateCamera()
    }

    fun refreshUnitMarkers() {
        // Before the map is ready, setting pendingRefresh makes the next updateCamera add the
        // markers.
        if (isMapReady() ) {
            unitMarkers?.let {
                addUnitMarkers(it)
            }
        } else {
            pendingRefresh = true
        }
    }

    fun updateMapVisibility(isVisible: Boolean) {

        // In monitoring, only the centre button follows the flag and search stays hidden; in unit
        // history or info, the centre button is hidden and search follows the flag.
        when(mapState){
            MapState.MAP_MONITORING ->{
                setCenterButtonVisible(isVisible)
                setSearchVisible(false)
            }
            MapState.MAP_UNIT_HISTORY,
            MapState.MAP_UNIT_INFO ->{
                setCenterButtonVisible(false)
                setSearchVisible(isVisible)
            }

        }
    }

    fun restoreMapPosition(unitLeftPadding: Int, unitBottomPadding: Int) {
        setTrafficLayer(true)
        setMapPadding(unitLeftPadding, 0, 0, unitBottomPadding)
        setButtonsVisible(true)
        if (mapState == MapState.MAP_MONITORING) {
            lastCameraPosition?.let {
                moveCamera(it)
                setCenterButtonVisible(true)
            }

        }
    }

    // A pending refresh redraws the markers; otherwise the history event is recentred
    // and the saved camera position is either restored or updated.
    fun updateCamera(move: Boolean = false){
        // While the toggle holds the camera locked, neither the markers nor the camera are
        // touched.
        if(cameraLocked) return

        if(pendingRefresh){
            if (isMapReady() && unitMarkers != null &&  mapState ==  MapState.MAP_MONITORING) {
                unitMarkers?.let {
                    addUnitMarkers(it)
                }

                // Cleared only after the markers were actually added; otherwise the request stays
                // pending and the selected unit marker below is centred instead.
                pendingRefresh = false
                selectedUnitMarker2 = null
            }

            selectedUnitMarker2?.let {
                centerOnUnitMarker(it, false)
            }
        }else{
            if (mapState == MapState.MAP_UNIT_HISTORY) {
                if (!historyFinished) {
                    // A speeding marker takes precedence over the trip marker; once onFinished
                    // sets historyFinished, the camera is no longer pulled back to either.
                    speedingEvent?.let {
                        centerOnEvent(it)
                    } ?: run {
                        unitEvent?.let{
                            centerOnEvent(it)
                        }
                    }
                }
            }

            // With move set in monitoring, the saved position is restored; in every other case the
            // current position is saved, which overwrites the shared companion value.
            if (mapState == MapState.MAP_MONITORING && move) {
                lastCameraPosition?.let {
                    moveCamera(it)
                    setCenterButtonVisible(true)
                }
            }else {
                lastCameraPosition = getCameraPosition()
            }
        }
    }

    fun clearUnitEvent() {
        removeUnitEvent(unitEvent)
    }

    fun removeUnitEvent(marker: EventMarker?) {
        marker?.let {
            onEventMarker(it)
        }

        // unitEvent is cleared even when a different marker was passed in.
        unitEvent = null
    }

    fun clearSpeedingEvent() {
        speedingEvent?.let {
            onEventMarker(it)

            speedingEvent = null
        }
    }

    var cameraLocked = false

    override fun onToggle(isChecked: Boolean) {
        // Locking also shows the current state's buttons, and unlocking hides them, through
        // updateMapVisibility.
        cameraLocked = isChecked
        updateMapVisibility(isChecked)
    }

    fun moveCamera(bottom: Int, right: Int) {
        setMapPadding(0, bottom, 0, right)
    }

    /**
     * The map's padding followed the sliding panel; the camera is brought up to date for it.
     */
    fun setPaddingChanged(changed: Boolean) {
        if (changed) updateCamera()
    }

    fun resetMapState() {
        mapState = MapState.MAP_MONITORING
        clearUnitEvent()
        clearSpeedingEvent()
        // With mapState already reset to monitoring, this hides both the centre button and the
        // search.
        updateMapVisibility(false)
    }

    fun showSpeedingEvent(speedingEvent: UnitEvent, parentTripEvent: UnitEvent) {
        historyFinished = false
        // showUnitEvent clears any speeding marker, so the new speeding marker is set only after
        // that call; the parent trip is shown without moving the camera, which leaves the camera
        // on the speeding marker.
        if (speedingEvent.type > -2) {
            showUnitEvent(parentTripEvent, false)
            this.speedingEvent = speedingEvent.createTripEvent()
            this.speedingEvent?.let {
                onEventSelected(it)
                centerOnEvent(it)
            }
        } else {
            showUnitEvent(parentTripEvent)
        }
    }

    fun showUnitEvent(event: UnitEvent, moveCamera: Boolean = true) {
        historyFinished = false
        clearSpeedingEvent()
        unitEvent?.let {
            onEventMarker(it)
        }

        unitEvent = event.createTripEvent()
        unitEvent?.let {
            onEventSelected(it)
            if(moveCamera) {
                centerOnEvent(it)
            }
        }
        // Dropping the pending refresh makes later updateCamera calls follow the event instead of
        // redrawing unit markers.
        pendingRefresh = false
    }

    override fun onFinished() {
        lastCameraPosition = getCameraPosition()
        updateMapVisibility(true)
        pendingRefresh = false
        if (mapState == MapState.MAP_UNIT_HISTORY) {
            if (!historyFinished) {
                historyFinished = true
            }
        }
    }

    companion object {
        enum class MapState{
            MAP_MONITORING,
            MAP_UNIT_INFO,
            MAP_UNIT_HISTORY,
        }

        /**
         * Held in the companion, so one position is shared by all instances and survives the
         * creation of a new fragment.
         */
        private var lastCameraPosition: CameraPosition2? = null

        fun setCameraPosition(position: CameraPosition2?) {
            lastCameraPosition = position
        }

        /**
         * The unit the map was last centred on, shared like the camera position; null after the
         * centre button.
         */
        private var centeredUnitId: Long? = null

        fun setCenteredUnitId(unitId: Long?) {
            centeredUnitId = unitId
        }
    }

    var mapState: MapState

    private var historyFinished = false
    var unitEvent: EventMarker? = null

    private var speedingEvent: EventMarker? = null

    var pendingRefresh = false

    /**
     * The setter is renamed on the JVM so that it does not clash with the overridden
     * setUnitMarkers method.
     */
    @set:JvmName("assignUnitMarkers")
    var unitMarkers: List<MapUnitMarker>? = null

    var selectedUnitMarker2: MapUnitMarker? = null
}
