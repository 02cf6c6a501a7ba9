/*
 * Turns Room entities read from the local store into the data models the rest of the app uses.
 * Units are built in two steps. The basic form copies the unit row and its optional position. The
 * full form calls it, then adds sensors, profile fields, custom and admin fields, parameters and
 * trailers. The state and group helpers build lookup maps, keyed by unit id or by converted group.
 */
package mh

import app.local.unitstate.UnitStateEntity
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.Position
import com.jalberix.wialon.data.model.item.ProfileFieldData
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity

/**
 * Stored entities to data models.
 */
object DataMapper {

    /**
     * The arguments are positional, so any reorder of SensorData's constructor must be matched
     * here.
     */
    fun toSensorData(entity: SensorEntity) = SensorData(
        entity.sensorId, entity.unitId, entity.name, entity.type, entity.metrics, entity.parameter,
        entity.description, entity.calcFuel, entity.appearInPopup, entity.position
    )

    fun toSensorDataList(entities: List<SensorEntity>): List<SensorData> = entities.map { toSensorData(it) }

    /**
     * A null argument sets the matching unit field to null rather than to an empty collection.
     */
    fun toUnitData(
        entity: UnitWithPosition,
        sensors: List<SensorEntity>?,
        profileFields: List<ProfileFieldEntity>?,
        customFields: Map<Long, Pair<String?, String?>>?,
        adminFields: Map<Long, Pair<String?, String?>>?,
        parameters: List<ParameterEntity>?,
        trailers: List<Trailer?>?
    ): UnitData {
        val unit = toUnitData(entity)
        unit.sensors = sensors?.map { toSensorData(it) }
        unit.profileFields = profileFields?.map { ProfileFieldData(it.id, it.unitId, it.name, it.value) }
        unit.customFields = customFields
        unit.adminFields = adminFields
        // associate keeps the last value when two parameters share a name; [("speed","1"),
        // ("speed","2")] gives {speed=2}.
        unit.parameters = parameters?.associate { it.name to it.value }
        unit.trailer = trailers
        return unit
    }

    fun toUnitData(entity: UnitWithPosition): UnitData {
        val stored = entity.unit
        return UnitData(stored.id).apply {
            uid = stored.uid
            name = stored.name
            hardware = stored.hardware
            firstPhone = stored.firstPhoneNumber
            secondPhone = stored.secondPhoneNumber
            iconUrl = stored.iconUrl
            changeIconCounter = stored.changeIconCounter
            userAccessLevel = stored.userAccessLevel
            measureSystem = stored.measureSystem
            engineHoursCounter = stored.engineHoursCounter
            mileageCounter = stored.mileageCounter
            gprsCounter = stored.gprsCounter
            property = stored.property
            unitConnectionStatus = stored.unitConnectionStatus
            // The stored position's fields map one to one in constructor order. Without a stored
            // position, the unit has no position.
            position = entity.position?.let {
                Position(it.latitude, it.longitude, it.time, it.speed, it.course, it.altitude, it.satellites, it.flag)
            }
        }
    }

    fun toUnitDataList(entities: List<UnitWithPosition>): List<UnitData> = entities.map { toUnitData(it) }

    fun toUnitState(entity: UnitStateEntity) = UnitState(
        entity.id, entity.from, entity.ignition, entity.fuelLevel, entity.chargeLevel, entity.sensorStates
    )

    /**
     * The map is keyed by unit id; when two entities share an id, the later one wins.
     */
    fun toUnitStateMap(entities: List<UnitStateEntity>): Map<Long, UnitState> =
        entities.associate { it.id to toUnitState(it) }

    fun toGroupData(entity: GroupEntity) = GroupData(entity.id, entity.name, entity.units, entity.iconUrl, entity.userAccessLevel)

    /**
     * Each group is paired with its units, converted in the order the store gave them.
     */
    fun toGroupUnitsMap(groups: Map<GroupEntity, List<UnitWithPosition>>): Map<GroupData, List<UnitData>> =
        groups.entries.associate { (group, units) -> toGroupData(group) to toUnitDataList(units) }
}
