/*
 * Keeps locally stored monitoring units, groups, sensors, commands and per-unit state in step with
 * incoming unit data, and reads it back as model objects. Incoming units are converted to entities
 * by EntityMapper and written through the DAOs, and rows read back are converted to models by
 * DataMapper. Message times, custom fields, admin fields and trailers are held only in this
 * object's memory, not in the database. The read methods attach them to the units they return, and
 * clear() resets them.
 */
package mh

import android.database.DatabaseUtils

import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.model.item.SensorState
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitPropertyData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity

import app.local.unitstate.UnitStateDao

import eh.CommandDao

import fh.UnitPropertyJson

import gf.UnitRepository

import androidx.sqlite.db.SimpleSQLiteQuery

import th.MonitoringDao

import tf.ItemType2

class UnitSyncRepository(
    private val itemDao: ItemDao,
    private val unitStateDao: UnitStateDao,
    private val commandDao: CommandDao,
    private val monitoringDao: MonitoringDao
) : UnitRepository {

    /**
     * Holds the last known message time for each unit id. saveUnits and addAndRemoveUnits fill it,
     * and getUnit, getUnitsByGroup, getAllUnits and getUnits copy it onto returned units, which
     * get null for ids not seen since the last clear().
     */
    private val messageTimes: MutableMap<Long, Long> = mutableMapOf()

    /**
     * These three values are shared by all units: the last unit in a save that carries a non-null
     * value overwrites the previous one. getUnit then attaches them to whichever unit is
     * requested.
     */
    private var customFields: Map<Long, Pair<String?, String?>>? = null
    private var adminFields: Map<Long, Pair<String?, String?>>? = null
    private var trailers: List<Trailer?>? = null

    /**
     * Joins the SQL fragments for every non-null field into a single UPDATE statement. String
     * values are escaped first, and fields that fieldToSql maps to an empty string are skipped.
     * For example, with id 7, name "Bus" and mileageCounter 5 it gives "UPDATE units SET name =
     * 'Bus', mileageCounter = 5 WHERE id = 7; ", with the field order following the map's
     * iteration. If no field maps, the result is empty.
     */
    private fun buildUnitUpdateSql(unitData: UnitData): String {

        val fields: Map<ItemData.Field, Any> = unitData.getNotNullFields()
        val unitId = unitData.id
        var fullCommand = ""
        for ((field, value1) in fields) {
            var value = value1
            if (value is String) {
                value = DatabaseUtils.sqlEscapeString(value)
            }
            val commandField = fieldToSql(field, value)
            if (commandField.isNotEmpty()) {
                if (fullCommand.isNotEmpty()) {
                    fullCommand += ", "
                }
                fullCommand += commandField
            }
        }
        if (fullCommand.isEmpty()) return ""
        return "UPDATE units SET $fullCommand WHERE id = $unitId; "
    }

    /**
     * The value arrives already escaped if it was a String. PROPERTY is the exception: it is cast
     * to UnitPropertyData, serialized to JSON and escaped here. Any field not listed yields an
     * empty string.
     */
    private fun fieldToSql(field: ItemData.Field, value: Any?): String {
        return when (field) {
            ItemData.Field.UID -> "uid = " + value
            ItemData.Field.NAME -> "name = " + value
            ItemData.Field.HARDWARE -> "hardware = " + value
            ItemData.Field.FIRST_PHONE -> "firstPhoneNumber = " + value
            ItemData.Field.SECOND_PHONE -> "secondPhoneNumber = " + value
            ItemData.Field.ICON_URL -> "iconUrl = " + value
            ItemData.Field.CHANGE_ICON_COUNTER -> "changeIconCounter = " + value
            ItemData.Field.USER_ACCESS_LEVEL -> "userAccessLevel = " + value
            ItemData.Field.MEASURE_SYSTEM -> "measureSystem = " + value
            ItemData.Field.ENGINE_HOURS_COUNTER -> "engineHoursCounter = " + value
            ItemData.Field.MILEAGE_COUNTER -> "mileageCounter = " + value
            ItemData.Field.GPRS_COUNTER -> "gprsCounter = " + value
            ItemData.Field.PROPERTY -> "property = " +
                    DatabaseUtils.sqlEscapeString(UnitPropertyJson.convert(value as UnitPropertyData))
            ItemData.Field.UNIT_CONNECTION_STATUS -> "unitConnectionStatus = " + value
            else -> ""
        }
    }

    private fun findPosition(id: Long): PositionEntity? {
        return itemDao.getUnitWithPosition(id)?.position
    }

    override fun getActiveSensors(): List<SensorData> {
        return DataMapper.toSensorDataList(itemDao.getActiveSensors())
    }

    override fun setUnitName(id: Long, name: String) {
        return itemDao.updateUnitName(id, name)
    }

    /**
     * The base object is the stored state when the new state has no from value and a stored state
     * exists; otherwise it is the new state. That chosen object is mutated in place. Ignition,
     * fuel level and charge level fall back to the stored values when the new ones are null or
     * empty.
     */
    override fun updateUnitStates(unitsState: List<UnitState>) {
        val currentState = getUnitStates()
        val resultStates =  unitsState.map { newState ->
            val currentUnitState = currentState?.get(newState.id)
            var resultState = newState
            if (newState.from == null && currentUnitState != null) {
                resultState = currentUnitState
            }
            resultState.ignition = if (newState.ignition == null) currentUnitState?.ignition else newState.ignition
            resultState.fuelLevel = if (newState.fuelLevel.isNullOrEmpty()) currentUnitState?.fuelLevel else newState.fuelLevel
            resultState.chargeLevel = if (newState.chargeLevel.isNullOrEmpty()) currentUnitState?.chargeLevel else newState.chargeLevel
            if (currentUnitState == null) {
                resultState.sensorStates = newState.sensorStates
            } else {
                // Sensor values merge by sensor id, with new values overriding stored ones. For
                // example, stored {1:"a", 2:"b"} and new {2:"c", 3:"d"} give {1:"a", 2:"c",
                // 3:"d"}.
                val curSensorsMap = currentUnitState.sensorStates?.associate { it.sensorId to it.value } ?: mapOf()
                val newSensorsMap = newState.sensorStates?.associate { it.sensorId to it.value } ?: mapOf()
                val mergedSensorsMap = mutableMapOf<Long, String>()
                mergedSensorsMap.putAll(curSensorsMap)
                mergedSensorsMap.putAll(newSensorsMap)
                resultState.sensorStates = mergedSensorsMap.map { SensorState(it.key, it.value) }
            }
            resultState
        }
        unitStateDao.replaceAll(EntityMapper.toUnitStateEntities(resultStates))
    }

    override fun getInactiveSensors(): List<SensorData> {
        return DataMapper.toSensorDataList(itemDao.getInactiveSensors())
    }

    override fun setUnitIconUrl(id: Long, iconUrl: String) {
        return itemDao.updateUnitIconUrl(id, iconUrl)
    }

    override fun getGroupIds(): List<Long> {
        return itemDao.getAllGroups().map { it.id }
    }

    /**
     * Nothing is written unless the unit and its property both exist. The flag is stored as 1 or 0
     * inside the property JSON, not in its own column.
     */
    override fun setUnitImageRotation(id: Long, isRotate: Boolean) {

        itemDao.getUnitEntity(id)?.let {
            it.property?.let {
                it.imageRotation = if(isRotate) 1 else 0

                val property = UnitPropertyJson.convert(it)
               return itemDao.updateUnitProperty(id, property)
            }
        }
    }

    /**
     * Gathers every unit's positions, sensors, profile fields, parameters, commands and field
     * updates into lists. It then hands them all to a single saveUnitsData call, passing the
     * concatenated UPDATE statements as one query, or null when there are none.
     */
    override fun saveUnits(units: List<UnitData>) {
        val unitIds: MutableSet<Long> = LinkedHashSet()
        val commands: MutableList<CommandEntity> = ArrayList()
        val positions: MutableList<PositionEntity?> = ArrayList()
        val sensors: MutableList<SensorEntity> = ArrayList()
        val parameters: MutableList<ParameterEntity> = ArrayList()
        val profileFields: MutableList<ProfileFieldEntity> = ArrayList()
        var updateSql = ""

        for (unit in units) {
            if (unit.customFields != null) customFields = unit.customFields
            unit.parameters?.let {
                parameters.addAll(EntityMapper.toParameterEntities(it, unit.id))
            }
            if (unit.adminFields != null) adminFields = unit.adminFields
            if (unit.trailer != null) trailers = unit.trailer
            if (unit.messageTime != null) messageTimes[unit.id] = unit.messageTime!!.toLong()

            var position = unit.position
            // The check only compares against the stored position when one exists and is not at
            // 0,0, or when the new position has a zero coordinate. Otherwise the new position is
            // saved unchanged.
            val lastPosition = findPosition(unit.id)
            if (position != null) {
                // An older or empty position is dropped unless flagged; empty coordinates reuse the stored ones
                if (lastPosition != null && (lastPosition.latitude != 0.0 || lastPosition.longitude != 0.0 || position.latitude == 0.0 || position.longitude == 0.0)
                ) {
                    // A newer position is kept. If it is exactly 0,0 and has a flag, it takes the
                    // stored coordinates: stored (10, 20) at time 100 and new (0, 0, flagged) at
                    // time 200 are saved as (10, 20) at time 200. A position that is not newer
                    // survives only with a flag.
                    position = if (lastPosition.time < position.time) {
                        if (position.latitude == 0.0) {
                            if (position.longitude == 0.0 && position.flag != null) {
                                position.copy(latitude = lastPosition.latitude, longitude = lastPosition.longitude)
                            } else {
                                position
                            }
                        } else {
                            position
                        }
                    } else if (position.flag != null) {
                        position
                    } else {
                        null
                    }
                }
                position?.let {
                    EntityMapper.toPositionEntity(it, unit.id)?.let { positions.add(it) }
                }
            }

            unit.commands?.let {
                commands.addAll(EntityMapper.toCommandEntities(it, unit.id))
                // Only units that supplied a command list are added to unitIds. This means
                // saveUnitsData receives ids just for units whose commands come in this batch.
                unitIds.add(unit.id)
            }

            unit.sensors?.let {
                sensors.addAll(EntityMapper.toSensorEntities(it))
            }

            unit.profileFields?.let {
                profileFields.addAll(EntityMapper.toProfileFieldEntities(it))
            }

            updateSql += buildUnitUpdateSql(unit)
        }

        return itemDao.saveUnitsData(
            positions, sensors, profileFields,
            if (updateSql.isNotEmpty()) SimpleSQLiteQuery(updateSql) else null,
            unitIds, commands, parameters
        )
    }

    override fun assignUnitsToGroups(groups: List<Long>, units: List<Long>) {
        itemDao.assignUnitsToGroups(groups, units)
    }

    override fun getPendingSensors(): List<SensorData> {
        return DataMapper.toSensorDataList(itemDao.getPendingSensors())
    }

    override fun saveGroups(groups: List<GroupData>, removeIds: List<Long>) {
        val groupEntities = EntityMapper.toGroupEntities(groups)
        itemDao.saveGroups(groupEntities, removeIds)
    }

    override fun deleteUnits(units: List<Long>) {
        itemDao.deleteUnits(units)
    }

    /**
     * Does four separate DAO writes in the order parameters, sensors, unit replacement with
     * removals, then commands. Message times for the added units are cached as well.
     */
    override fun addAndRemoveUnits(addUnits: List<UnitData>, removeIds: List<Long>) {
        val unitEntities = mutableListOf<UnitWithPosition?>()
        val commandEntities = mutableListOf<CommandEntity>()
        val sensorEntities = mutableListOf<SensorEntity>()
        val parameters = mutableListOf<ParameterEntity>()

        for (unitData in addUnits) {
            unitEntities.add(EntityMapper.toUnitWithPosition(unitData))

            EntityMapper.toUnitCommandEntities(unitData)?.let {
                commandEntities.addAll(it)
            }

            unitData.sensors?.let {
                EntityMapper.toSensorEntities(it)?.let {
                    sensorEntities.addAll(it)
                }
            }

            unitData.messageTime?.let {
                messageTimes[unitData.id] = it
            }

            unitData.parameters?.let {
                parameters.addAll(EntityMapper.toParameterEntities(it, unitData.id))
            }
        }

        itemDao.insertParameters(parameters)
        itemDao.insertSensors(sensorEntities)
        itemDao.replaceUnits(unitEntities, removeIds)
        commandDao.insertCommands(commandEntities)
    }

    override fun clear() {
        messageTimes.clear()
        customFields = null
        adminFields = null
        trailers = null
    }

    /**
     * Sensors, profile fields and parameters are queried before the unit's existence is checked.
     * The shared custom fields, admin fields and trailers held in memory are attached to every
     * unit returned.
     */
    override fun getUnit(id: Long): UnitData? {
        val commands = itemDao.getSensors(id)
        val sensors = itemDao.getProfileFields(id)
        val parameters = itemDao.getParameters(id)
        val unitEntity = itemDao.getUnitWithPosition(id) ?: return null
        // Null is returned when no unit with this id is stored.
        val unit = DataMapper.toUnitData(
            unitEntity, commands, sensors,
            customFields, adminFields, parameters, trailers
        )
        unit.messageTime = messageTimes[id]
        return unit
    }

    override fun getUnitCount(): Long {
        return itemDao.getUnitCount()
    }

    override fun getUnitState(id: Long): UnitState? {
        val unitState = unitStateDao.getUnitState(id)
        return if (unitState != null) DataMapper.toUnitState(unitState) else null
    }

    /**
     * Groups are first built from their stored units. Then each selected group id missing from
     * that result but present among stored groups is added with an empty list. For example,
     * selected [3, 8], result {3}, stored groups {3, 8} adds group 8, while an id absent from
     * stored groups is skipped.
     */
    override fun getUnitsByGroup(showEmptyGroups: Boolean): Map<GroupData, List<UnitData>> {
        val result = DataMapper.toGroupUnitsMap(itemDao.getGroupsWithUnits(showEmptyGroups)).toMutableMap()
        for (units in result.values) {
            for (unit in units) {
                unit.messageTime = messageTimes[unit.id]
            }
        }
        val selectedGroupIds = monitoringDao.getSelectedGroupIds(showEmptyGroups)
        val allGroups = itemDao.getAllGroups()
        val allGroupsMap = mutableMapOf<Long, GroupEntity>()
        allGroups.forEach { group -> allGroupsMap[group.id] = group }
        val resultGroupIds = result.keys.map { it.id }
        for (gId in selectedGroupIds) {
            if (!resultGroupIds.contains(gId) && allGroupsMap.containsKey(gId)) {
                val groupEntity = allGroupsMap[gId]!!
                result[DataMapper.toGroupData(groupEntity)] = emptyList()
            }
        }
        return result
    }

    override fun getAllUnits(): List<UnitData> {
        val units = DataMapper.toUnitDataList(itemDao.getAllUnits())
        units.forEach { it.messageTime = messageTimes[it.id] }
        return units
    }

    /**
     * The flag picks the DAO query and is also passed on to it.
     */
    override fun getUnits(onlyMy: Boolean): List<UnitData> {
        val units = if (onlyMy) {
            DataMapper.toUnitDataList(itemDao.getMyUnits(onlyMy))
        } else {
            DataMapper.toUnitDataList(itemDao.getUnits(onlyMy))
        }
        units.forEach { it.messageTime = messageTimes[it.id] }
        return units
    }

    override fun getUnitStates(): Map<Long, UnitState>? {
        val unitStates = unitStateDao.getAllUnitStates()
        return if (unitStates != null) DataMapper.toUnitStateMap(unitStates) else null
    }

    /**
     * Units are added before groups, and neither removes anything. Keys other than AVL_UNIT and
     * AVL_UNIT_GROUP are ignored, and the lists are cast without checks.
     */
    override fun applyItemChanges(items: Map<ItemType2, List<Any>>) {
        if (items.containsKey(ItemType2.AVL_UNIT)) {
            val units = items[ItemType2.AVL_UNIT] as List<UnitData>
            addAndRemoveUnits(units, listOf())
        }
        if (items.containsKey(ItemType2.AVL_UNIT_GROUP)) {
            val groups = items[ItemType2.AVL_UNIT_GROUP] as List<GroupData>
            saveGroups(groups, listOf())
        }
    }
}
