package th

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalberix.wialon.local.item.MonitoringEntity

@Dao
interface MonitoringDao {

    /** The unit groups in the monitoring list; without [withEmpty], only groups that have units. */
    @Query(
        "SELECT m.itemId FROM monitoring m WHERE m.itemType = 1 AND (:withEmpty OR m.itemId IN " +
            "(SELECT id FROM unit_groups WHERE units != '[]'))"
    )
    fun getSelectedGroupIds(withEmpty: Boolean): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(items: List<MonitoringEntity>)

    @Query("DELETE FROM monitoring WHERE itemId = :itemId AND itemType = :itemType")
    fun delete(itemId: Long, itemType: Int)
}
