/*
 * Serves units, groups and unit states from the local unit store, turning each stored UnitData
 * into a domain AppUnit or UnitState. Resources, unit hardware names and initUnit go through
 * itemsRemote instead. initUnit loads one unit from the server and writes it into the local store,
 * so the readers here see it afterwards. Every AppUnit handed out also gets the names of its bound
 * drivers from the data store, looked up again on each conversion.
 */
package app.data

import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.UnitDetails
import com.jalberix.wialon.domain.entities.UnitState
import app.ui.contracts.ItemRepository
import gf.UnitRepository as LocalUnits
import javax.inject.Inject
import com.jalberix.wialon.data.model.item.UnitState as UnitStateData

/**
 * [ItemRepository] over the local database; [initUnit] and the resources come from the server.
 */
class LocalItemRepository @Inject constructor(
    private val localUnits: LocalUnits,
    private val itemsRemote: ItemsRemote,
    private val store: AppDataStore
) : ItemRepository {

    /**
     * Loaded through itemsRemote again on every read; nothing is cached here.
     */
    override val resources: List<Resource>
        get() = itemsRemote.loadResources().map { Resource(it.id, it.name) }

    /**
     * Only the keys of the group map are used, so the unit lists it carries are dropped.
     */
    override val groups: List<Group>
        get() = localUnits.getUnitsByGroup(true).keys.map { Group(it.id, it.name, it.units) }

    /**
     * The unit must already be stored locally, because the !! throws a NullPointerException when
     * getUnit returns null.
     */
    override fun getUnit(unitId: Long): AppUnit = localUnits.getUnit(unitId)!!.withDrivers()

    /**
     * Needs a stored unit, as getUnit does, while the state itself may be missing and then leaves
     * ignition, fuel and charge null.
     */
    override fun getUnitState(unitId: Long): UnitState {
        val unit = localUnits.getUnit(unitId)!!
        return toUnitState(unit, localUnits.getUnitState(unitId))
    }

    override fun getUnitStates(): Map<Long, UnitState>? {
        // Null only when the store has no state map at all; otherwise every stored unit gets an
        // entry, even one without a state.
        val states = localUnits.getUnitStates() ?: return null
        return localUnits.getAllUnits().associate { it.id to toUnitState(it, states[it.id]) }
    }

    override fun getUnits(sync: Boolean): List<AppUnit> = localUnits.getUnits(sync).map { it.withDrivers() }

    override fun groupsWithUnits(sync: Boolean): Map<Group, List<AppUnit>> =
        localUnits.getUnitsByGroup(sync).entries.associate { (group, units) ->
            Group(group.id, group.name, group.units) to units.map { it.withDrivers() }
        }

    override fun initUnit(unitId: Long) {
        // A unit the server does not return leaves the local store unchanged.
        val unit = itemsRemote.loadUnit(unitId) ?: return
        // saveUnits only updates stored rows: a unit seen for the first time is inserted.
        if (localUnits.getUnit(unitId) == null) localUnits.addAndRemoveUnits(listOf(unit), emptyList())
        else localUnits.saveUnits(listOf(unit))
    }

    /**
     * Null when the unit is not stored or has no hardware; otherwise itemsRemote turns the
     * hardware value into a name.
     */
    override fun getUnitHardware(unitId: Long): String? = localUnits.getUnit(unitId)?.hardware?.let(itemsRemote::hardwareName)

    /** The unit with the names of the drivers bound to it. */
    private fun UnitData.withDrivers(): AppUnit = toAppUnit().also { unit ->
        unit.drivers = store.getDrivers().filter { it.unitId == id }.map { it.name }
    }

    /**
     * Position time is multiplied by 1000 (60 becomes 60000), which treats it as seconds and gives
     * milliseconds. The last flag is true only when unitConnectionStatus is exactly 1.
     */
    private fun toUnitState(unit: UnitData, state: UnitStateData?) = UnitState(
        unit.id,
        unit.position?.let {
            Position(it.latitude, it.longitude, it.time * 1000, it.speed, it.course, it.altitude)
        },
        state?.ignition,
        state?.fuelLevel,
        state?.chargeLevel,
        unit.unitConnectionStatus == 1
    )
}

/** The unit as the domain sees it. */
fun UnitData.toAppUnit(): AppUnit = AppUnit(id, name ?: "").also {
    it.iconUrl = iconUrl
    it.userAccessLevel = userAccessLevel
    it.measureSystem = measureSystem
    it.trackSpeed = property?.trackSpeed
    // A unit without sensors keeps a null sensor list, while the details below get an empty list
    // through orEmpty.
    it.sensor = sensors?.map { s -> Sensor(s.sensorId, s.name, s.type, s.metrics, s.parameter, s.calcFuel, s.appearInPopup, s.position) }
    // Profile fields become name-to-value pairs, and a null list of parameters or fields becomes
    // empty.
    it.details = UnitDetails(
        it.sensor.orEmpty(), parameters.orEmpty(), mileageCounter, engineHoursCounter,
        profileFields.orEmpty().map { field -> field.name to field.value }
    )
}
