/*
 * Declares the Room database: nine entity tables at schema version 1 with no schema file exported,
 * and four DAOs whose implementations Room generates. CoreModule builds one instance on local.db.
 * It passes all four DAOs to UnitSyncRepository and also provides MonitoringDao on its own.
 */
package mh

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.local.unitstate.UnitStateDao
import app.local.unitstate.UnitStateEntity
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.MonitoringEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import eh.CommandDao
import th.MonitoringDao

/**
 * The app's local database of units, groups and unit states.
 */
@Database(
    entities = [
        UnitEntity::class, PositionEntity::class, GroupEntity::class, MonitoringEntity::class,
        CommandEntity::class, ParameterEntity::class, SensorEntity::class, ProfileFieldEntity::class,
        UnitStateEntity::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Set at database level, the JSON converters apply to every entity and DAO of this database.
 */
@TypeConverters(LocalConverters::class)
abstract class LocalDatabase : RoomDatabase() {
    abstract fun itemDao(): ItemDao
    abstract fun unitStateDao(): UnitStateDao
    abstract fun commandDao(): CommandDao
    abstract fun monitoringDao(): MonitoringDao
}
