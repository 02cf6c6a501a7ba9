/*
 * Contract over the app's stored session and settings. It covers the session id, token and server
 * URL, the user and accounts, unit selection and visibility, map options, geofences, card and
 * report configurations, access checks and clear methods. Implementers supply every abstract
 * member, including the read-only properties sortMode and isReportsEnabled. Four members have
 * bodies: getCurrentUser, getCurrentUnit and setInfoSections forward to getUser, getSelectedUnit
 * and saveInfoSections, and setSelectedUnits combines getUnitIds with two setUnitsVisibility
 * calls.
 */
package app.ui.contracts

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.InfoSectionItem
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain

interface UnitCardView {
    fun setShowUnitNames(show: Boolean)
    fun getLastUnitId(): Long?
    fun saveInfoSections(items: List<InfoSectionItem>)
    fun getLastSyncTime(): Long
    /**
     * force defaults to false. Kotlin does not let an override declare its own default, so every
     * implementation uses this one.
     */
    fun logout(reason: String , force: Boolean = false)
    fun getNavigationMenu(): List<NavigationMenuItem>
    fun isLoggedIn(): Boolean
    /**
     * resourceId may be null; all and notify default to false, with the same rule for overrides as
     * logout.
     */
    fun changeGeoFencesVisibility(resourceId: Long? , geoFenceIds: MutableList<Long> , visible: Boolean , all: Boolean = false , notify: Boolean = false)
    fun isDemoMode(): Boolean
    fun getReportExecutionProperties(): ReportExecutionPropertiesDomain
    fun getUnitCardConfiguration(): UnitCardConfigurationDomain
    fun saveReportExecutionProperties(properties: ReportExecutionPropertiesDomain)
    fun isTrafficEnabled(): Boolean
    fun getServerUrl(): String
    fun clearSession()
    fun getTrackCardConfiguration(): TrackCardConfigurationDomain
    fun getUserId(): Long
    fun setLastSyncTime(time: Long)
    fun resetFilters()
    /**
     * getCurrentUnit forwards here, so both return the same AppUnit unless getCurrentUnit is
     * overridden.
     */
    fun getSelectedUnit(): AppUnit
    fun setServerUrl(url: String)
    /**
     * Stored as a pair of two Ints; getMapPadding returns the same shape.
     */
    fun saveMapPadding(padding: Pair<Int, Int>)
    fun clearNavigationMenu()
    fun saveNavigationMenu(items: List<NavigationMenuItem>)
    fun saveUnitCardConfiguration(configuration: UnitCardConfigurationDomain)
    fun clearReportSettings()
    fun getSessionId(): String
    fun getServerTime(): ServerTime
    fun getMapType(): Int
    fun setSessionId(sessionId: String)
    fun getVisibleGeoFences(): HashMap<Long, List<Long>>
    fun getMonitoringCardSettings(): MonitoringCardSettingsDomain
    fun getCurrentAccount(): Pair<Long, String>
    /** The accounts kept on the device, each that logged in: user name to its key (auth hash). */
    fun getAccounts(): Map<String, String>
    fun setAccounts(accounts: Map<String, String>)
    fun getUnitState(unitId: Long): Int
    fun getMonitoringCardTab(): MonitoringCardSettingsDomain.Tab
    fun getZoomLevel(): Int
    fun getAccountId(): Long
    fun setDemoMode(enabled: Boolean)
    fun setUnitsVisibility(unitIds: List<Long>, visible: Boolean)
    fun getLastEventTime(): Long
    fun setLanguage(language: String)
    fun getGroupName(groupId: Long, unitIds: LongArray): String
    fun setTrafficEnabled(enabled: Boolean)
    fun getServerTimeOffset(): Long
    fun isUnitNamesVisible(): Boolean
    fun setMapType(type: Int)
    fun getMonitoredUnitIds(includeHidden: Boolean, onlyActive: Boolean): List<Long>
    fun setUserName(name: String)
    fun setZoomLevel(zoom: Int)
    fun getServerTimeAt(time: Long): ServerTime
    fun isFirstLaunch(): Boolean
    fun getGeoFenceGroups(): HashMap<Long, List<Long>>
    fun getLanguage(): String
    fun getTimeZoneOffset(): Long
    fun clearGeoFences()
    fun saveMonitoringCardSettings(settings: MonitoringCardSettingsDomain)
    fun isClusteringEnabled(): Boolean
    fun isGeoFencesVisible(): Boolean
    fun saveMonitoringCardTab(tab: MonitoringCardSettingsDomain.Tab)
    fun setMapProvider(provider: String)
    fun isTracksVisible(): Boolean
    fun setClusteringEnabled(enabled: Boolean)
    fun setToken(token: String)
    fun clearToken()
    fun setUserLocale(locale: String)
    fun getToken(): String
    /**
     * Nullable, unlike getSelectedUnit, which must return an AppUnit; its setter takes a non-null
     * Long.
     */
    fun getSelectedUnitId(): Long?
    fun setSelectedUnitId(unitId: Long)
    /**
     * setSelectedUnits calls this with onlyVisible = false and subtracts the selection from its
     * result.
     */
    fun getUnitIds(onlyVisible: Boolean): List<Long>
    fun getMeasureSystem(): Int
    fun isSoundEnabled(): Boolean
    fun isNotificationsEnabled(): Boolean
    fun setSoundEnabled(enabled: Boolean)
    fun getMapPadding(): Pair<Int, Int>
    fun clearUnits()
    fun isSatelliteMode(): Boolean
    fun hasReportsAccess(): Boolean
    fun clearTracks()
    fun hasCommandsAccess(): Boolean
    fun isSameSession(url: String, userName: String, token: String): Boolean
    fun setNotificationsEnabled(enabled: Boolean)
    fun getUser(): AppUser
    fun getDateFormat(): Int
    fun isTokenExpired(): Boolean
    fun getTimeFormat(): Int
    fun clearUser()
    /**
     * setInfoSections forwards to saveInfoSections, the write side of this list.
     */
    fun getInfoSections(): List<InfoSectionItem>
    fun clearAll()
    fun setUserId(userId: Long)
    fun hasVideoAccess(): Boolean
    fun hasTracksAccess(): Boolean
    fun saveTrackCardConfiguration(configuration: TrackCardConfigurationDomain)
    /** The unit-list update mode: 0 show all, 1 sync, 2 manual. */
    fun setColumnCount(mode: Int)
    /** The stored unit-list update mode (see [setColumnCount]). */
    val sortMode: Int
    /** True when the unit list follows the server ("sync" mode). */
    fun isConnected(): Boolean
    /** Clears the "new units" marker of the monitoring list. */
    fun hideLoading()
    /** Whether the privacy policy has been accepted. */
    val isReportsEnabled: Boolean
    /** Stores that the privacy policy has been accepted. */
    fun reload()
    fun setEditable(editable: Boolean)
    /** The selected unit-details tab and its hold index. */
    fun getPageRange2(): Pair<Int, Int>
    /**
     * Takes the same pair shape that getPageRange2 returns.
     */
    fun setPageRange2(tabs: Pair<Int, Int>)
    fun getUnitsNames(userId: Long, unitIds: LongArray): ArrayList<String>
    /**
     * Default body; an implementer may override it, so it need not stay equal to getUser.
     */
    fun getCurrentUser(): AppUser = getUser()
    fun getCurrentUnit(): AppUnit = getSelectedUnit()
    fun setInfoSections(items: List<InfoSectionItem>) = saveInfoSections(items)
    /** The selected units are shown; the other monitored ones stay shown only when [visible] (sync mode). */
    fun setSelectedUnits(unitIds: List<Long>, visible: Boolean) {
        // Runs first, so the chosen ids are marked visible before the remaining ones are changed.
        setUnitsVisibility(unitIds, true)
        // List minus Set drops every id found in the selection, including repeats. Example:
        // getUnitIds(false) = [1, 2, 3, 4], unitIds = [2, 3] and visible = false give
        // setUnitsVisibility([1, 4], false). An id in unitIds that getUnitIds lacks is only shown
        // by the call above.
        setUnitsVisibility(getUnitIds(false) - unitIds.toSet(), visible)
    }
}
