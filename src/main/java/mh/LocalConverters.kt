/*
 * Converts the local database's non-primitive columns to JSON strings and back for Room: unit
 * property data through UnitPropertyJson, id lists and sensor-state lists through one shared Gson.
 * A null property or list becomes a null column, and a null column gives back a null list.
 */
package mh

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.item.SensorState
import com.jalberix.wialon.data.model.item.UnitPropertyData
import fh.UnitPropertyJson

/**
 * Room converters: JSON columns of the local database.
 */
class LocalConverters {
    private val gson = Gson()

    @TypeConverter
    fun propertyToJson(property: UnitPropertyData?): String? = property?.let { UnitPropertyJson.convert(it) }

    @TypeConverter
    fun jsonToProperty(json: String?): UnitPropertyData? = UnitPropertyJson.parse(json)

    @TypeConverter
    fun idsToJson(ids: List<Long>?): String? = ids?.let { gson.toJson(it) }

    @TypeConverter
    fun jsonToIds(json: String?): List<Long>? = json?.let { gson.fromJson(it, object : TypeToken<List<Long>>() {}.type) }

    @TypeConverter
    fun sensorStatesToJson(states: List<SensorState>?): String? = states?.let { gson.toJson(it) }

    @TypeConverter
    fun jsonToSensorStates(json: String?): List<SensorState>? =
        json?.let { gson.fromJson(it, object : TypeToken<List<SensorState>>() {}.type) }
}
