package com.jalberix.wialon.local.item

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A unit's last position (one a unit).
 */
@Entity(tableName = "positions")
data class PositionEntity(
    @PrimaryKey val unitId: Long,
    val latitude: Double,
    val longitude: Double,
    val time: Long,
    val speed: Int = 0,
    val course: Int = 0,
    val altitude: Int = 0,
    val satellites: Int = 0,
    val flag: Int? = null
)
