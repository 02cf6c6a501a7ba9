package com.jalberix.wialon.domain.entities.geofences

/**
 * Everything the geofence editor shows and saves. [area] and [perimeter] are in the resource's
 * units; [groupsForThisGeofence] are the groups of the resource, with their member ids.
 */
class GeoFenceDetails(
    var resourceId: Long,
    var geoFenceId: Long,
    var name: String?,
    var color: Int?,
    var area: Double?,
    var minVisibleZoom: Int?,
    var maxVisibleZoom: Int?,
    var perimeter: Double?,
    var description: String?,
    var groupsForThisGeofence: List<GeoFencesGroup>?
) : GeoFenceShape() {
    /** The resource's distance unit (0 metric, 1 US, 2 imperial, 3 metric with gallons). */
    var measure: Int? = null
}
