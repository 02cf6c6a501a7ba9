package app.background

import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppUnit

/**
 * Returns the unit currently held in the session.
 */
class UnitProvider(private val sessionRepository: UnitCardView) {

    /**
     * Delegates on every call; the unit is not cached here.
     */
    fun getCurrentUnit(): AppUnit = sessionRepository.getCurrentUnit()
}
