package com.jalberix.wialon.domain.entities

/**
 * How the monitoring card is shown: its sliding state, whether the unit list is shown (or the
 * groups), and the tabs it has.
 */
data class MonitoringCardSettingsDomain(
    val state: State = State.HALF_EXPANDED,
    val unitsShown: Boolean = true,
    val tabs: List<Tab> = listOf(Tab.MONITORING, Tab.SUMMARY)
) {
    enum class State {
        COLLAPSED,
        HALF_EXPANDED,
        EXPANDED
    }

    enum class Tab {
        MONITORING,
        SUMMARY
    }
}
