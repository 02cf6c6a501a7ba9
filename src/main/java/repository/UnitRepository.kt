/*
 * Returns the list of units as one plain synchronous call.
 */
package repository

import com.jalberix.wialon.domain.entities.AppUnit

interface UnitRepository {
    fun getUnits(): List<AppUnit>
}
