/*
 * Room access to the commands table. insertCommands overwrites rows whose primary key already
 * exists, and getCommands returns one unit's rows, empty when none.
 */
package eh

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalberix.wialon.local.command.CommandEntity

@Dao
interface CommandDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCommands(commands: List<CommandEntity>)

    @Query("SELECT * FROM commands WHERE unitId = :unitId")
    fun getCommands(unitId: Long): List<CommandEntity>
}
