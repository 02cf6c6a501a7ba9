/*
 * Defines the closed set of actions for unit cards: dismissal, search text entry, section choice,
 * selecting or unselecting indicators and sensors, and choosing the row type for title, subtitle
 * and bottom row.
 */
package unitcard.action

import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import unitcard.model.IndicatorType
import unitcard.model.UnitCardRowType
import unitcard.model.UnitCardSection

/**
 * Because the interface is sealed, a `when` over it can be exhaustive without an else branch, and
 * adding a subtype makes each such `when` fail to compile until it handles the new type.
 */
sealed interface UnitCardAction {
    /**
     * An object because it carries no data, so all dismissals are the same instance.
     */
    object DismissAction : UnitCardAction
    data class EnterSearchText(val searchText: String) : UnitCardAction
    data class SelectUnitCardSection(val unitCardSection: UnitCardSection) : UnitCardAction
    data class SelectIndicator(val indicatorType: IndicatorType) : UnitCardAction
    /**
     * Select and unselect are separate types, so the handler gets the wanted state directly
     * instead of flipping the current one.
     */
    data class UnselectIndicator(val indicatorType: IndicatorType) : UnitCardAction
    data class SelectSensor(val sensor: UnitCardConfigurationDomain.Sensor) : UnitCardAction
    data class UnselectSensor(val sensor: UnitCardConfigurationDomain.Sensor) : UnitCardAction
    data class SelectTitleType(val titleType: UnitCardRowType) : UnitCardAction
    data class SelectSubtitleType(val subtitleType: UnitCardRowType) : UnitCardAction
    data class SelectBottomRowType(val bottomRowType: UnitCardRowType) : UnitCardAction
}
