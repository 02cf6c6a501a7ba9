/*
 * Room access to stored unit states: lookup by id, full read, bulk insert that overwrites rows
 * with the same id, and clearing.
 */
package app.local.unitstate

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class UnitStateDao {

    @Query("SELECT * FROM unit_states WHERE id = :id")
    abstract fun getUnitState(id: Long): UnitStateEntity?

    @Query("SELECT * FROM unit_states")
    abstract fun getAllUnitStates(): List<UnitStateEntity>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(states: List<UnitStateEntity>)

    @Query("DELETE FROM unit_states")
    abstract fun deleteAll()

    /** Replaces every stored state with [states]. */
    @Transaction
    open fun replaceAll(states: List<UnitStateEntity>) {
        // Both steps run in one transaction, so a failing insert also rolls back the delete.
        deleteAll()
        insertAll(states)
    }
}
