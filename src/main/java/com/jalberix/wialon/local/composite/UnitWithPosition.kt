/*
 * Reads a unit row together with the positions row whose unitId equals the unit's id; position is
 * null when that unit has no row.
 */
package com.jalberix.wialon.local.composite

import androidx.room.Embedded
import androidx.room.Relation
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity

data class UnitWithPosition(
    @Embedded val unit: UnitEntity,
    @Relation(parentColumn = "id", entityColumn = "unitId")
    val position: PositionEntity?
)
