package com.jalberix.wialon.domain.entities

/**
 * The changing part of a unit: its last position and the state values shown with it.
 */
data class UnitState(
    val id: Long,
    val position: Position? = null,
    val ignition: Boolean? = null,
    val fuelLevel: String? = null,
    val chargeLevel: String? = null,
    val isConnected: Boolean = false
)
