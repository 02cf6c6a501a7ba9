/*
 * Holds one unit's data as a mutable object that is filled field by field. getNotNullFields turns
 * the scalar fields that are set into a map keyed by ItemData.Field. The position, message time,
 * lists and maps are kept on the object but are never put into that map.
 */
package com.jalberix.wialon.data.model.item

import com.jalberix.wialon.data.model.SensorData

/**
 * A unit as the data layer keeps it. The nullable fields are those a partial update may leave
 * out; [getNotNullFields] lists the stored columns that are set. [customFields] and
 * [adminFields] map field ids to (name, value).
 */
class UnitData(id: Long) : ItemData(id) {
    var uid: String? = null
    var name: String? = null
    var hardware: Long? = null
    var firstPhone: String? = null
    var secondPhone: String? = null
    var iconUrl: String? = null
    var changeIconCounter: Int? = null
    var userAccessLevel: Long? = null
    var measureSystem: Int? = null
    var engineHoursCounter: Long? = null
    var mileageCounter: Long? = null
    var gprsCounter: Long? = null
    var property: UnitPropertyData? = null
    var unitConnectionStatus: Int? = null
    var position: Position? = null
    var messageTime: Long? = null
    var customFields: Map<Long, Pair<String?, String?>>? = null
    var adminFields: Map<Long, Pair<String?, String?>>? = null
    var trailer: List<Trailer?>? = null
    var commands: List<CommandData>? = null
    var sensors: List<SensorData>? = null
    var profileFields: List<ProfileFieldData>? = null
    var parameters: Map<String, String>? = null

    /**
     * Each non-null field adds one entry, and a unit with every field null yields an empty map.
     * For example, uid "a", name null and hardware 5 give {UID=a, HARDWARE=5}.
     */
    override fun getNotNullFields(): Map<Field, Any> {
        // LinkedHashMap keeps insertion order, so the entries follow the order of the checks
        // below, with UID first.
        val fields = LinkedHashMap<Field, Any>()
        uid?.let { fields[Field.UID] = it }
        name?.let { fields[Field.NAME] = it }
        hardware?.let { fields[Field.HARDWARE] = it }
        firstPhone?.let { fields[Field.FIRST_PHONE] = it }
        secondPhone?.let { fields[Field.SECOND_PHONE] = it }
        iconUrl?.let { fields[Field.ICON_URL] = it }
        changeIconCounter?.let { fields[Field.CHANGE_ICON_COUNTER] = it }
        userAccessLevel?.let { fields[Field.USER_ACCESS_LEVEL] = it }
        measureSystem?.let { fields[Field.MEASURE_SYSTEM] = it }
        engineHoursCounter?.let { fields[Field.ENGINE_HOURS_COUNTER] = it }
        mileageCounter?.let { fields[Field.MILEAGE_COUNTER] = it }
        gprsCounter?.let { fields[Field.GPRS_COUNTER] = it }
        // The map holds this same UnitPropertyData instance, whose fields are vars, so later
        // changes to it show through the map.
        property?.let { fields[Field.PROPERTY] = it }
        unitConnectionStatus?.let { fields[Field.UNIT_CONNECTION_STATUS] = it }
        return fields
    }
}
