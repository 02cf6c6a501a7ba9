/*
 * Stores a unit's sensors in the Room table "sensors", keyed by unit and sensor id, so equal
 * sensor ids of different units do not clash.
 */
package com.jalberix.wialon.local.sensor

import androidx.room.Entity

@Entity(tableName = "sensors", primaryKeys = ["unitId", "sensorId"])
data class SensorEntity(
    val sensorId: Long,
    val unitId: Long,
    val name: String? = null,
    val type: String? = null,
    val metrics: String? = null,
    val parameter: String? = null,
    val description: String? = null,
    val calcFuel: Int? = 0,
    val appearInPopup: Boolean? = true,
    val position: Int? = null
)
