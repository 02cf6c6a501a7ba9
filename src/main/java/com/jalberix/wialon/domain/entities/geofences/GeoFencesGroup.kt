package com.jalberix.wialon.domain.entities.geofences

/**
 * A geofence group of a resource, with the ids of its geofences and, when loaded, the geofences.
 */
data class GeoFencesGroup(
    val geoFencesGroupId: Long,
    val resourceId: Long,
    val name: String,
    val description: String? = null,
    var geoFencesIds: List<Long>? = null,
    val isVisible: Boolean? = null,
    val geoFences: List<GeoFenceDomainEntity>? = null
)
