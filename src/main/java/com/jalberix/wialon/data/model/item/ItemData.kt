package com.jalberix.wialon.data.model.item

/**
 * An item of the tracking server (unit, group, resource, ...) as the data layer keeps it.
 */
abstract class ItemData(val id: Long) {

    /** The stored columns of an item that an update may carry. */
    enum class Field {
        UID,
        NAME,
        HARDWARE,
        FIRST_PHONE,
        SECOND_PHONE,
        ICON_URL,
        CHANGE_ICON_COUNTER,
        USER_ACCESS_LEVEL,
        MEASURE_SYSTEM,
        ENGINE_HOURS_COUNTER,
        MILEAGE_COUNTER,
        GPRS_COUNTER,
        PROPERTY,
        UNIT_CONNECTION_STATUS,
        CUSTOM_FIELDS,
        ADMIN_FIELDS
    }

    /** The fields this item carries a value for, with the values. */
    abstract fun getNotNullFields(): Map<Field, Any>
}
