/*
 * Room row holding one unit's stored state, keyed by the unit id.
 */
package app.local.unitstate

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jalberix.wialon.data.model.item.SensorState

/**
 * Fields other than id may be null, and are null when not given.
 */
@Entity(tableName = "unit_states")
data class UnitStateEntity(
    @PrimaryKey val id: Long,
    val from: Long? = null,
    val ignition: Boolean? = null,
    val fuelLevel: String? = null,
    val chargeLevel: String? = null,
    val sensorStates: List<SensorState>? = null
)
