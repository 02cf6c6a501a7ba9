package com.jalberix.wialon.data.model

/**
 * A sensor of a unit as stored on the device.
 */
data class SensorData(
    val sensorId: Long,
    val unitId: Long,
    val name: String?,
    val type: String?,
    val metrics: String? = null,
    val parameter: String? = null,
    val description: String? = null,
    val calcFuel: Int? = 0,
    val appearInPopup: Boolean? = true,
    val position: Int? = null
)
