/*
 * Stores one named parameter value of a unit; each unit holds each name once.
 */
package com.jalberix.wialon.local.parameters

import androidx.room.Entity

@Entity(tableName = "parameters", primaryKeys = ["unitId", "name"])
data class ParameterEntity(
    val unitId: Long,
    val name: String,
    val value: String
)
