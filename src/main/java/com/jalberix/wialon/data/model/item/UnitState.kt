package com.jalberix.wialon.data.model.item

/**
 * The changing state of a unit: since when ([from], seconds) it is in its motion state, the
 * ignition, fuel and charge levels, and its sensors' values. Merged in place with newer states.
 */
class UnitState(
    val id: Long,
    val from: Long? = null,
    var ignition: Boolean? = null,
    var fuelLevel: String? = null,
    var chargeLevel: String? = null,
    var sensorStates: List<SensorState>? = null
)
