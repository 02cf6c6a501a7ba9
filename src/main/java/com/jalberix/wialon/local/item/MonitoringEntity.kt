package com.jalberix.wialon.local.item

import androidx.room.Entity

/**
 * An item in the user's monitoring list: [itemType] 0 a unit, 1 a unit group.
 */
@Entity(tableName = "monitoring", primaryKeys = ["itemId", "itemType"])
data class MonitoringEntity(
    val itemId: Long,
    val itemType: Int
)
