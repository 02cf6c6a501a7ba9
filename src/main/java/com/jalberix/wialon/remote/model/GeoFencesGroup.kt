package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A geofence group as the tracking server sends it (JSON): its id, name, description and the
 * ids of its geofences.
 */
data class GeoFencesGroup(
    @SerializedName("id") val id: Long,
    @SerializedName("rid") val resourceId: Long,
    @SerializedName("n") val name: String,
    @SerializedName("d") val description: String? = null,
    @SerializedName("zns") val geoFenceIds: List<Long>? = null
)
