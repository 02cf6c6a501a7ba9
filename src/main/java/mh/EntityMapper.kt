/*
 * Turns data models into Room entities for writing to the local store, in the opposite direction
 * to DataMapper. Child rows such as parameters, commands and the position are stamped with the
 * unit id passed in or taken from the unit.
 */
package mh

import app.local.unitstate.UnitStateEntity
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.CommandData
import com.jalberix.wialon.data.model.item.Position
import com.jalberix.wialon.data.model.item.ProfileFieldData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity

/**
 * Data models to stored entities.
 */
object EntityMapper {

    fun toUnitStateEntities(states: List<UnitState>): List<UnitStateEntity> = states.map {
        UnitStateEntity(it.id, it.from, it.ignition, it.fuelLevel, it.chargeLevel, it.sensorStates)
    }

    /**
     * Each map entry becomes one row: {"a" to "1"} with unitId 5 gives ParameterEntity(5, "a",
     * "1").
     */
    fun toParameterEntities(parameters: Map<String, String>, unitId: Long): List<ParameterEntity> =
        parameters.map { (name, value) -> ParameterEntity(unitId, name, value) }

    /**
     * This always builds an entity, even though the return type is nullable.
     */
    fun toPositionEntity(position: Position, unitId: Long): PositionEntity? = PositionEntity(
        unitId, position.latitude, position.longitude, position.time, position.speed, position.course,
        position.altitude, position.satellites, position.flag
    )

    /**
     * Every command is stamped with the given unitId, whichever unit the model came from.
     */
    fun toCommandEntities(commands: List<CommandData>, unitId: Long): List<CommandEntity> = commands.map {
        CommandEntity(unitId, it.name, it.type, it.link, it.param, it.accessLevel)
    }

    fun toSensorEntities(sensors: List<SensorData>): List<SensorEntity> = sensors.map {
        SensorEntity(
            it.sensorId, it.unitId, it.name, it.type, it.metrics, it.parameter, it.description, it.calcFuel,
            it.appearInPopup, it.position
        )
    }

    fun toProfileFieldEntities(fields: List<ProfileFieldData>): List<ProfileFieldEntity> = fields.map {
        ProfileFieldEntity(it.id, it.unitId, it.name, it.value)
    }

    fun toGroupEntities(groups: List<GroupData>): List<GroupEntity> = groups.map {
        GroupEntity(it.id, it.name, it.units, it.iconUrl, it.userAccessLevel)
    }

    /**
     * Splits a unit model into its unit row and an optional position row stamped with unit.id.
     * Sensors, commands and the other children are not written here; the separate helpers build
     * those.
     */
    fun toUnitWithPosition(unit: UnitData): UnitWithPosition? = UnitWithPosition(
        UnitEntity(
            unit.id, unit.uid, unit.name, unit.hardware, unit.firstPhone, unit.secondPhone, unit.iconUrl,
            unit.changeIconCounter, unit.userAccessLevel, unit.measureSystem, unit.engineHoursCounter,
            unit.mileageCounter, unit.gprsCounter, unit.property, unit.unitConnectionStatus
        ),
        unit.position?.let { toPositionEntity(it, unit.id) }
    )

    /**
     * Returns null, not an empty list, when the unit has no command list.
     */
    fun toUnitCommandEntities(unit: UnitData): List<CommandEntity>? = unit.commands?.let { toCommandEntities(it, unit.id) }
}
