package app.map.markers

import model.Unit

/**
 * A unit on the map. The engine that places it keeps its own objects in mapMarker, nameLabel
 * and driverLabel; tag (the marker itself for units) is handed back to the marker-click
 * listeners.
 */
class MapUnitMarker(
    val id: Long,
    var latitude: Double,
    var longitude: Double,
    val name: String,
    val icon: String
) {
    var drivers: List<String>? = null
    var rotation: Float = 0f
    var isSelected: Boolean = false
    var isVisible: Boolean = true
    var tag: Any? = null
    var mapMarker: Any? = null
    var nameLabel: Any? = null
    var driverLabel: Any? = null

    val unitId: Long get() = id
    val unitName: String get() = name

    @JvmName("select")
    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    @JvmName("show")
    fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    companion object {
        fun fromUnit(unit: Unit): MapUnitMarker {
            val position = unit.position
            val marker = MapUnitMarker(unit.id, position?.latitude ?: 0.0, position?.longitude ?: 0.0, unit.name, unit.iconUrl ?: "")
            marker.rotation = position?.course?.toFloat() ?: 0f
            marker.drivers = unit.attachedDrivers
            marker.tag = marker
            return marker
        }

        fun create(latitude: Double, longitude: Double): MapUnitMarker = MapUnitMarker(0L, latitude, longitude, "", "")
    }
}
