/*
 * Room DAO for the unit cache. It reads units joined with their position, writes unit rows and
 * their child rows, and keeps groups as rows that hold a list of unit ids. Multi-step writes are
 * open methods marked @Transaction: deleteUnits, replaceUnits, saveUnitsData, saveGroups and
 * assignUnitsToGroups. Each runs in one database transaction, so an exception rolls back the whole
 * step. Child rows are tied to units only by unitId, and deleteUnits removes them together with
 * the unit rows.
 */
package mh

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity

/**
 * Units, their positions, sensors, profile fields, parameters and commands, and unit groups.
 */
@Dao
abstract class ItemDao {

    // ── Units ───────────────────────────────────────────────────────────────

    @Transaction
    @Query("SELECT * FROM units WHERE id = :id")
    abstract fun getUnitWithPosition(id: Long): UnitWithPosition?

    @Query("SELECT * FROM units WHERE id = :id")
    abstract fun getUnitEntity(id: Long): UnitEntity?

    @Transaction
    @Query("SELECT * FROM units")
    abstract fun getAllUnits(): List<UnitWithPosition>

    /** The units of the monitoring list, or all units when [onlyMy] is false. */
    @Transaction
    @Query("SELECT * FROM units WHERE :onlyMy = 0 OR id IN (SELECT itemId FROM monitoring WHERE itemType = 0)")
    abstract fun getMyUnits(onlyMy: Boolean): List<UnitWithPosition>

    /**
     * This runs the same query as getMyUnits. The ":onlyMy = 0" test lets every row pass when
     * onlyMy is false; when it is true, only ids listed in monitoring with itemType 0 remain.
     */
    @Transaction
    @Query("SELECT * FROM units WHERE :onlyMy = 0 OR id IN (SELECT itemId FROM monitoring WHERE itemType = 0)")
    abstract fun getUnits(onlyMy: Boolean): List<UnitWithPosition>

    @Query("SELECT COUNT(*) FROM units")
    abstract fun getUnitCount(): Long

    @Query("UPDATE units SET name = :name WHERE id = :id")
    abstract fun updateUnitName(id: Long, name: String)

    @Query("UPDATE units SET iconUrl = :iconUrl WHERE id = :id")
    abstract fun updateUnitIconUrl(id: Long, iconUrl: String)

    @Query("UPDATE units SET property = :property WHERE id = :id")
    abstract fun updateUnitProperty(id: Long, property: String)

    /**
     * REPLACE deletes any row with the same key and inserts the new one, so a unit sent again
     * overwrites its old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertUnits(units: List<UnitEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPositions(positions: List<PositionEntity>)

    @Query("DELETE FROM units WHERE id IN (:ids)")
    abstract fun deleteUnitRows(ids: List<Long>)

    @Query("DELETE FROM positions WHERE unitId IN (:ids)")
    abstract fun deletePositions(ids: List<Long>)

    /** Removes the units with their positions, sensors, profile fields and parameters. */
    @Transaction
    open fun deleteUnits(ids: List<Long>) {
        // The five deletes run in one transaction, so a unit row and all its child rows go
        // together or not at all.
        deleteUnitRows(ids)
        deletePositions(ids)
        deleteSensors(ids)
        deleteProfileFields(ids)
        deleteParameters(ids)
    }

    /** Removes [removeIds], then stores [units] with their positions. */
    @Transaction
    open fun replaceUnits(units: List<UnitWithPosition?>, removeIds: List<Long>) {
        // Deletion comes before insertion, so a unit that is both in removeIds and in units ends
        // up stored. The delete also wipes its sensors, profile fields and parameters, and this
        // method does not put them back.
        deleteUnits(removeIds)
        val stored = units.filterNotNull()
        insertUnits(stored.map { it.unit })
        insertPositions(stored.mapNotNull { it.position })
    }

    @RawQuery
    abstract fun runUpdate(query: SupportSQLiteQuery): Int

    /**
     * Stores what a unit update brought: positions, sensors, profile fields, the field UPDATE
     * statements of [updateQuery] (one or more, each ending in "; "), the commands of [commandUnitIds]
     * (replacing their old ones) and parameters.
     */
    @Transaction
    open fun saveUnitsData(
        positions: List<PositionEntity?>,
        sensors: List<SensorEntity>,
        profileFields: List<ProfileFieldEntity>,
        updateQuery: SupportSQLiteQuery?,
        commandUnitIds: Set<Long>,
        commands: List<CommandEntity>,
        parameters: List<ParameterEntity>
    ) {
        insertPositions(positions.filterNotNull())
        insertSensors(sensors)
        insertProfileFields(profileFields)
        // The SQL is split on "; " exactly, so every statement must be followed by a semicolon and
        // a space. Blank pieces, such as the one after the final separator, are dropped. Example:
        // "UPDATE a; UPDATE b; " runs two statements.
        updateQuery?.sql?.split("; ")?.filter { it.isNotBlank() }?.forEach { runUpdate(SimpleSQLiteQuery(it)) }
        // Commands of every unit in the set are cleared before the new ones are inserted, so a
        // unit in the set with no new commands ends up with none. An empty set skips the delete.
        if (commandUnitIds.isNotEmpty()) deleteCommands(commandUnitIds.toList())
        insertCommands(commands)
        insertParameters(parameters)
    }

    // ── Sensors, profile fields, parameters, commands ───────────────────────

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSensors(sensors: List<SensorEntity>)

    @Query("SELECT * FROM sensors WHERE unitId = :unitId")
    abstract fun getSensors(unitId: Long): List<SensorEntity>

    /** Sensors shown in the unit popup. */
    @Query("SELECT * FROM sensors WHERE appearInPopup = 1")
    abstract fun getActiveSensors(): List<SensorEntity>

    /**
     * appearInPopup is nullable. 1 selects shown sensors and 0 selects hidden ones; rows with NULL
     * match neither and appear only in getPendingSensors.
     */
    @Query("SELECT * FROM sensors WHERE appearInPopup = 0")
    abstract fun getInactiveSensors(): List<SensorEntity>

    /** Sensors whose display is not decided yet. */
    @Query("SELECT * FROM sensors WHERE appearInPopup IS NULL")
    abstract fun getPendingSensors(): List<SensorEntity>

    @Query("DELETE FROM sensors WHERE unitId IN (:unitIds)")
    abstract fun deleteSensors(unitIds: List<Long>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertProfileFields(fields: List<ProfileFieldEntity>)

    @Query("SELECT * FROM profile_fields WHERE unitId = :unitId")
    abstract fun getProfileFields(unitId: Long): List<ProfileFieldEntity>

    @Query("DELETE FROM profile_fields WHERE unitId IN (:unitIds)")
    abstract fun deleteProfileFields(unitIds: List<Long>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertParameters(parameters: List<ParameterEntity>)

    @Query("SELECT * FROM parameters WHERE unitId = :unitId")
    abstract fun getParameters(unitId: Long): List<ParameterEntity>

    @Query("DELETE FROM parameters WHERE unitId IN (:unitIds)")
    abstract fun deleteParameters(unitIds: List<Long>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCommands(commands: List<CommandEntity>)

    @Query("DELETE FROM commands WHERE unitId IN (:unitIds)")
    abstract fun deleteCommands(unitIds: List<Long>)

    // ── Groups ──────────────────────────────────────────────────────────────

    @Query("SELECT * FROM unit_groups")
    abstract fun getAllGroups(): List<GroupEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertGroups(groups: List<GroupEntity>)

    @Query("DELETE FROM unit_groups WHERE id IN (:ids)")
    abstract fun deleteGroups(ids: List<Long>)

    /**
     * Removal runs first, then the REPLACE insert, so a group in both lists stays stored with its
     * new data.
     */
    @Transaction
    open fun saveGroups(groups: List<GroupEntity>, removeIds: List<Long>) {
        deleteGroups(removeIds)
        insertGroups(groups)
    }

    /** Adds each of [units] to each of [groups]. */
    @Transaction
    open fun assignUnitsToGroups(groups: List<Long>, units: List<Long>) {
        // Every group is read, but only those whose id is in groups are rewritten; ids with no
        // stored group are ignored. distinct keeps a unit from being listed twice: units [1,2]
        // plus [2,3] gives [1,2,3].
        insertGroups(getAllGroups().filter { it.id in groups }.map { it.copy(units = (it.units + units).distinct()) })
    }

    /** Each group with its stored units; without [showEmptyGroups], groups with no stored unit are left out. */
    @Transaction
    open fun getGroupsWithUnits(showEmptyGroups: Boolean): Map<GroupEntity, List<UnitWithPosition>> {
        // A group may list unit ids that are not stored locally; mapNotNull drops them, and the
        // rest keep the group's own order. Example: a group with units [4,9] where only 4 is
        // stored yields one unit. A group with none of its units stored is kept only when
        // showEmptyGroups is true.
        val units = getAllUnits().associateBy { it.unit.id }
        return getAllGroups()
            .associateWith { group -> group.units.mapNotNull { units[it] } }
            .filter { showEmptyGroups || it.value.isNotEmpty() }
    }
}
