/*
 * Each function copies a unit's id, name and icon URL into a UnitItem.
 */
package app.track.model

import com.jalberix.wialon.domain.entities.AppUnit
import model.Unit
import units.UnitItem

fun AppUnit.toUnitItem(): UnitItem = UnitItem(id, name, iconUrl)

fun toTrackUnit(unit: Unit): UnitItem = UnitItem(unit.id, unit.name, unit.iconUrl)
