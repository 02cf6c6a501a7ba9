package com.jalberix.wialon.domain.entities.reports

/**
 * The kind of object a report template is made for.
 */
enum class ItemType {
    UNITS,
    GROUPS,
    GEOFENCES,
    GEOFENCES_GROUPS
}
