/*
 * Stores a unit's profile fields as name and value, keyed by unit and field id.
 */
package com.jalberix.wialon.local.sensor

import androidx.room.Entity

@Entity(tableName = "profile_fields", primaryKeys = ["unitId", "id"])
data class ProfileFieldEntity(
    val id: Long,
    val unitId: Long,
    val name: String,
    val value: String
)
