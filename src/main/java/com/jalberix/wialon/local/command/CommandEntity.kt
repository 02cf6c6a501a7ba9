/*
 * Stores each unit command in the Room table "commands", with one row per unit and command name.
 */
package com.jalberix.wialon.local.command

import androidx.room.Entity

@Entity(tableName = "commands", primaryKeys = ["unitId", "name"])
data class CommandEntity(
    val unitId: Long,
    val name: String,
    val type: String,
    val link: String = "",
    val param: String = "",
    val accessLevel: Long = 0L
)
