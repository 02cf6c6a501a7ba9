/*
 * Turns stored session, settings and navigation-menu state into analytics user properties, tracks
 * screen visibility changes, and passes events through to AnalyticsApi. reportSession is the main
 * path: it sets the user id, runs the private report helpers and inline mappings inside one try
 * block, then records visit recency and stores the current time. The helpers read AppSettingsLocal
 * and the session store keyed by user id and ScopeHolder.currentScope, and tabAvailability also
 * reads AppState feature gates. The only mutable state is currentScreen, which trackScreen uses to
 * send show and hide pairs.
 */
package analytics

import android.content.Context
import appsettings.AppSettingsLocal
import appstate.AppState
import com.jalberix.wialon.data.model.NavigationMenuItemData
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import app.ui.contracts.AnalyticsSink
import display.DisplayInfo
import mapconfig.ScopeHolder
import app.data.AppDataStore as SessionLocal

class AnalyticsReporter(
    private val analyticsApi: AnalyticsApi,
    private val sessionLocal: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal,
    private val context: Context
) : AnalyticsSink {

    /**
     * Position keys follow tab_<name>_position, so TAB_POSITION_NOTIFICATIONS is
     * tab_notific_position. Inside this class the three AVAILABILITY values are only compared,
     * never sent.
     */
    companion object {
        const val AVAILABILITY_DISPLAYED = "displayed"
        const val AVAILABILITY_HIDDEN = "hidden"
        const val AVAILABILITY_UNAVAILABLE = "unavailable"
        const val TAB_POSITION_PREFIX = "tab_"
        const val TAB_POSITION_SUFFIX = "_position"
        const val TAB_POSITION_MONITORING = TAB_POSITION_PREFIX + "monitoring" + TAB_POSITION_SUFFIX
        const val TAB_POSITION_SETTINGS = TAB_POSITION_PREFIX + "settings" + TAB_POSITION_SUFFIX
        const val TAB_POSITION_REPORTS = TAB_POSITION_PREFIX + "reports" + TAB_POSITION_SUFFIX
        const val TAB_POSITION_GEOFENCES = TAB_POSITION_PREFIX + "geofences" + TAB_POSITION_SUFFIX
        const val TAB_POSITION_NOTIFICATIONS = TAB_POSITION_PREFIX + "notific" + TAB_POSITION_SUFFIX
        const val TAB_POSITION_TRACKS = TAB_POSITION_PREFIX + "tracks" + TAB_POSITION_SUFFIX
        const val TAB_POSITION_VIDEO = TAB_POSITION_PREFIX + "video" + TAB_POSITION_SUFFIX
        const val TAB_POSITION_DEFAULT = ""
    }

    /**
     * Last screen reported visible. It is null until the first trackScreen call, and this class
     * never sets it back to null.
     */
    private var currentScreen: String? = null

    override fun initialize() {
        analyticsApi.initialize(context)
    }

    override fun reportSession() {
        // This runs before the try, so the user id is set even when a later property fails.
        analyticsApi.setUserId(sessionLocal.getDisplayName())
        // An exception from any step, such as an unknown sheet state in reportMonitoringSheet,
        // skips the rest of this block but not the visit tracking below it.
        try {
            reportUnitCount()
            reportUnitListMode()
            reportMonitoringSheet()
            reportTabs()

            val tabsSettings = appSettingsLocal.unitDetailsTabs
            // A first component of 0 reports info. Every other value, including unexpected ones,
            // reports history.
            analyticsApi.setUserProperty("selected_unit_tab", when (tabsSettings.first) {
                0 -> "info"
                else -> "history"
            })

            // 0 maps to bottom and 1 to center. Any other value reports top.
            analyticsApi.setUserProperty("unit_details_position", when (tabsSettings.second) {
                0 -> "bottom"
                1 -> "center"
                else -> "top"
            })

            val cardSettings = appSettingsLocal.getUnitCardConfiguration(sessionLocal.getUserId(), ScopeHolder.currentScope)
            // With no stored configuration this reports default, and the null-safe chain below
            // reports a sensor count of 0.
            analyticsApi.setUserProperty("unit_card_customized", if (cardSettings == null) "default" else "customized")
            analyticsApi.setUserProperty("card_sensors_count", (cardSettings?.sensors?.size ?: 0).toString())
            analyticsApi.setUserProperty("user_resolution", DisplayInfo.resolution(context))
            // Map type codes other than the six listed all report the last label.
            analyticsApi.setUserProperty("map_source", when (sessionLocal.getMapType()) {
                1 -> "google_default"
                2 -> "google_satelite"
                3 -> "google_terrain"
                4 -> "google_hybrid"
                12 -> "osm"
                13 -> "yandex"
                else -> "jalberix"
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Recency is counted in whole hours, with the remainder dropped. A gap of 30 h 40 min
        // gives diff 110400 s, hours 30, and 1_3_days. A gap of 24 h 59 min still counts as
        // everyday, and a negative gap reports -1.
        val now = System.currentTimeMillis()
        val last = appSettingsLocal.lastVisitTime
        // A stored value of 0 means no earlier visit time, so the first session only records the
        // time.
        if (last != 0L) {
            val diff = (now - last) / 1000
            val hours = diff / 60 / 60
            analyticsApi.setUserProperty("user_visits", when (hours) {
                in 0..24 -> "everyday"
                in 25..72 -> "1_3_days"
                in 73..Int.MAX_VALUE -> "3_plus_days"
                else -> "-1"
            })
        }
        // The time is stored after every report, even when the try block failed, so the next
        // report measures from this moment.
        appSettingsLocal.setLastVisitTime(now)
    }

    /**
     * Only changes are reported. The first screen is shown; a different screen first hides the
     * previous one and then shows the new one; repeating the current screen sends nothing.
     */
    override fun trackScreen(screenName: String) {
        if (currentScreen == null) {
            analyticsApi.setScreenVisible(screenName, true)
            currentScreen = screenName
        } else if (currentScreen != screenName) {
            val previous = currentScreen!!
            analyticsApi.setScreenVisible(previous, false)
            analyticsApi.setScreenVisible(screenName, true)
            currentScreen = screenName
        }
    }

    /**
     * The event fields are passed through unchanged, and parameter and value may be null.
     */
    override fun trackEvent(event: AnalyticsEvent) {
        analyticsApi.postEvent(event.event, event.parameter, event.value)
    }

    /**
     * With no stored monitoring card settings, the unit branch is taken. Counts are bucketed: 37
     * units report 21-50, while 37 groups report 21-..., because the group buckets stop at 21.
     */
    private fun reportUnitCount() {
        val settings = appSettingsLocal.getMonitoringCardSettings(sessionLocal.getUserId(), ScopeHolder.currentScope)
        val selectedUnits = settings?.unitsShown ?: true
        if (selectedUnits) {
            // The unit id list depends on login state and the filter setting, so the same account
            // can land in different buckets.
            val size = sessionLocal.getUnitIds(sessionLocal.isLoggedIn(), appSettingsLocal.filterEnabled).size
            val sizeStr = when (size) {
                0 -> "0"
                1 -> "1"
                in 2..5 -> "2-5"
                in 6..10 -> "6-10"
                in 11..20 -> "11-20"
                in 21..50 -> "21-50"
                in 51..100 -> "51-100"
                in 101..500 -> "101-500"
                in 501..1000 -> "501-1000"
                in 1001..Int.MAX_VALUE -> "1001-..."
                else -> "-1"
            }
            analyticsApi.setUserProperty("unit_list_count", sizeStr)
        } else {
            val size = sessionLocal.getGroupIds(sessionLocal.isLoggedIn()).size
            val sizeStr = when (size) {
                0 -> "0"
                1 -> "1"
                in 2..5 -> "2-5"
                in 6..10 -> "6-10"
                in 11..20 -> "11-20"
                in 21..Int.MAX_VALUE -> "21-..."
                else -> "-1"
            }
            analyticsApi.setUserProperty("unit_group_count", sizeStr)
        }
    }

    private fun reportUnitListMode() {
        val monitoringMode = sessionLocal.getMonitoringMode().mode
        val monitoringModeStr = when (monitoringMode) {
            1 -> "sync"
            2 -> "manual"
            0 -> "show_all"
            else -> null
        }
        // Modes other than 0, 1 and 2 leave the property unset instead of sending a placeholder.
        monitoringModeStr?.let { modeStr -> analyticsApi.setUserProperty("unitlist_update_mode", modeStr) }
    }

    private fun reportMonitoringSheet() {
        val settings = appSettingsLocal.getMonitoringCardSettings(sessionLocal.getUserId(), ScopeHolder.currentScope)
        // With no settings, neither sheet property is sent. reportUnitCount instead treats missing
        // settings as showing units.
        settings?.let {
            // valueOf throws when the stored string matches no State name, and the exception
            // reaches the catch in reportSession.
            val state = MonitoringCardSettingsDomain.State.valueOf(it.state)
            // The when covers every State constant, so adding a constant makes this fail to
            // compile until it gets a label.
            val stateStr = when (state) {
                MonitoringCardSettingsDomain.State.COLLAPSED -> "bottom"
                MonitoringCardSettingsDomain.State.HALF_EXPANDED -> "center"
                MonitoringCardSettingsDomain.State.EXPANDED -> "top"
            }
            analyticsApi.setUserProperty("unit_list_sheet_position", stateStr)

            val selectedUnits = it.unitsShown
            val selectedUnitsStr = if (selectedUnits) "units" else "unitgroups"
            analyticsApi.setUserProperty("monitoring_tab", selectedUnitsStr)
        }
    }
    /**
     * Ids 1, 5 and 7 never get a property. Each other item gets exactly one value: -1 when
     * unavailable, 0 when hidden, or its 1-based rank among displayed items ordered by position.
     * For example, displayed positions 4, 1 and 7 report 2, 1 and 3.
     */
    private fun reportTabs() {
        // Items without a tab position are skipped
        val availabilityState = appSettingsLocal.getNavigationMenu(sessionLocal.getUserId(), ScopeHolder.currentScope)
                .filter { it.id != 1 && it.id != 5 && it.id != 7 }
        availabilityState
                .filter { tabAvailability(it) == AVAILABILITY_UNAVAILABLE }
                .forEach { item -> analyticsApi.setUserProperty(tabPositionName(item.id), "-1") }

        availabilityState
                .filter { tabAvailability(it) == AVAILABILITY_HIDDEN }
                .forEach { item -> analyticsApi.setUserProperty(tabPositionName(item.id), "0") }

        // Ranks are dense, so gaps in the stored positions do not appear in the reported numbers.
        availabilityState
                .filter { tabAvailability(it) == AVAILABILITY_DISPLAYED }
                .sortedWith(TabPositionComparator())
                .forEachIndexed { index, item -> analyticsApi.setUserProperty(tabPositionName(item.id), (index + 1).toString()) }
    }

    /**
     * Unavailability wins over visibility, so a visible item whose feature gate is off reports
     * unavailable. Ids not listed in the when depend only on the item's own flags.
     */
    private fun tabAvailability(item: NavigationMenuItemData): String {
        // Whether the feature behind the menu item is enabled
        val featureEnabled = when (item.id) {
            // This reads only the reportsEnabled flag, not the load state that
            // AppState.isReportsReady also checks.
            2 -> AppState.isReportsAllowed()
            3 -> AppState.isMonitoringAllowed
            4 -> AppState.isGeofenceEnabled()
            5 -> AppState.isUnitsAndGroupsLoaded
            // Either of the two AppState route gates is enough to enable this item.
            8 -> AppState.isRouteReady || AppState.isRouteAndUnitListReady
            else -> true
        }
        return when {
            // Item is unavailable
            item.isAvailable.not() || featureEnabled.not() -> AVAILABILITY_UNAVAILABLE
            // Item is displayed on navigation menu
            item.isVisible -> AVAILABILITY_DISPLAYED
            // Item is hidden (neither displayed, nor unavailable)
            else -> AVAILABILITY_HIDDEN
        }
    }

    /**
     * Menu ids without a listed key all share TAB_POSITION_DEFAULT.
     */
    private fun tabPositionName(menuItemId: Int) = when(menuItemId){
        0 -> TAB_POSITION_MONITORING
        2 -> TAB_POSITION_REPORTS
        4 -> TAB_POSITION_GEOFENCES
        3 -> TAB_POSITION_NOTIFICATIONS
        9 -> TAB_POSITION_TRACKS
        8 -> TAB_POSITION_VIDEO
        6 -> TAB_POSITION_SETTINGS
        else -> TAB_POSITION_DEFAULT
    }

    /**
     * Sorts menu items depending on position in navigation menu.
     */

    private class TabPositionComparator : Comparator<NavigationMenuItemData> {
        /**
         * compareValues orders by ascending position. Because sortedWith is stable, items with
         * equal positions keep their stored menu order.
         */
        override fun compare(o1: NavigationMenuItemData, o2: NavigationMenuItemData) = compareValues(o1.position, o2.position)
    }
}
