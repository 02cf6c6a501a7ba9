/*
 * Declares the local store of units, groups, sensors and unit states: bulk saves and id-based
 * removals, single-field updates for one unit, and lookups, with clear to empty it.
 */
package gf

import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import tf.ItemType2

/**
 * The units, groups, sensors and unit states kept in the local database.
 */
interface UnitRepository {
    fun saveUnits(units: List<UnitData>)
    /**
     * Adds and removes in one call, taking rows to add and ids to remove.
     */
    fun addAndRemoveUnits(addUnits: List<UnitData>, removeIds: List<Long>)
    fun deleteUnits(units: List<Long>)
    /**
     * Saves groups and removes the given group ids in one call.
     */
    fun saveGroups(groups: List<GroupData>, removeIds: List<Long>)
    fun assignUnitsToGroups(groups: List<Long>, units: List<Long>)
    /**
     * Changes are grouped by item type, with untyped values.
     */
    fun applyItemChanges(items: Map<ItemType2, List<Any>>)
    fun updateUnitStates(unitsState: List<UnitState>)
    fun setUnitName(id: Long, name: String)
    fun setUnitIconUrl(id: Long, iconUrl: String)
    fun setUnitImageRotation(id: Long, isRotate: Boolean)
    fun getUnit(id: Long): UnitData?
    fun getAllUnits(): List<UnitData>
    fun getUnits(onlyMy: Boolean): List<UnitData>
    fun getUnitsByGroup(showEmptyGroups: Boolean): Map<GroupData, List<UnitData>>
    fun getUnitCount(): Long
    fun getGroupIds(): List<Long>
    fun getUnitState(id: Long): UnitState?
    fun getUnitStates(): Map<Long, UnitState>?
    fun getActiveSensors(): List<SensorData>
    fun getInactiveSensors(): List<SensorData>
    fun getPendingSensors(): List<SensorData>
    fun clear()
}
