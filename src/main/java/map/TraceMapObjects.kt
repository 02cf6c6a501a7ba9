package map

import com.yandex.mapkit.map.PolylineMapObject

/**
 * The polylines drawn for one unit trace, kept so they can be removed together.
 */
class TraceMapObjects(val polylines: List<PolylineMapObject>?)
