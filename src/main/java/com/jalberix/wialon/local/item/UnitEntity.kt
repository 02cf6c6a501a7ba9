package com.jalberix.wialon.local.item

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jalberix.wialon.data.model.item.UnitPropertyData

/**
 * A unit as stored; the column names are those the repository's UPDATE statements use.
 */
@Entity(tableName = "units")
data class UnitEntity(
    @PrimaryKey val id: Long,
    val uid: String? = null,
    val name: String? = null,
    val hardware: Long? = null,
    val firstPhoneNumber: String? = null,
    val secondPhoneNumber: String? = null,
    val iconUrl: String? = null,
    val changeIconCounter: Int? = null,
    val userAccessLevel: Long? = null,
    val measureSystem: Int? = null,
    val engineHoursCounter: Long? = null,
    val mileageCounter: Long? = null,
    val gprsCounter: Long? = null,
    val property: UnitPropertyData? = null,
    val unitConnectionStatus: Int? = null
)
