/*
 * Stores a unit group in the Room table "unit_groups", keyed by id, with the ids of its units.
 */
package com.jalberix.wialon.local.item

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "unit_groups")
data class GroupEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val units: List<Long> = emptyList(),
    val iconUrl: String? = null,
    val userAccessLevel: Long? = null
)
