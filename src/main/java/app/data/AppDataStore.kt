/*
 * Declares the contract for the app's shared state: session and user details, server values, id
 * mappings for units, groups and drivers, map and display options, report selections and per-unit
 * stream settings. Most values appear as setter and getter pairs whose types match. Several reads
 * return nullable values, and a few settings come as overloads, one general and one scoped by unit
 * id or by an extra string key.
 */
package app.data

import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.map.MapProviderData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData

import com.jalberix.wialon.domain.entities.reports.ItemType
import mapconfig.MapSettings

/**
 * Application data store
 */
interface AppDataStore {
    /**
     * Returned as a mutable HashMap from one id to a list of ids, while setUnitGroups takes a
     * read-only Map of that shape plus a Boolean flag.
     */
    fun getUnitGroups(): HashMap<Long, List<Long>>

    fun setUnitGroups(mapping: Map<Long, List<Long>>, clear: Boolean)

    fun setMapClustered(enabled: Boolean)

    fun setLocale(locale: String)

    fun setUser(user: UserData)

    /**
     * Keyed overload: it addresses settings by unit id and a string key, matching
     * getStreamsSettings(unitId, key), whereas the two-argument setStreamsSettings takes no key.
     */
    fun setStreamsSettings(unitId: Long, key: String, settings: UnitStreamsSettingsData)

    /**
     * Nullable, like getLastLongitude, so callers must handle a missing value; AddressCache.lookup
     * accepts such nullable coordinates and returns null when either is null.
     */
    fun getLastLatitude(): Double?

    fun isKeepScreenOn(): Boolean

    fun getUnitColor(unitId: Long): Int

    fun getUserName(): String

    fun setKeepScreenOn(enabled: Boolean)

    fun setTrafficShown(shown: Boolean)

    fun isMapClustered(): Boolean

    fun getRecentSearches(): List<String>

    /**
     * Nullable, and setSelectedUnitId accepts null as well, so null can be written as well as
     * read; getSelectedGroupId and setSelectedGroupId follow the same shape.
     */
    fun getSelectedUnitId(): Long?

    fun getFontSize(): Int

    fun getSelectedGroupId(): Long?

    fun getOrientation(): Int

    fun setDrivers(drivers: List<DriverData>)

    fun addMobileApp(app: MobileAppData)

    fun getLocale(): String

    fun setStreamsSettings(unitId: Long, settings: UnitStreamsSettingsData)

    fun isTrafficShown(): Boolean

    fun isGeofencesShown(): Boolean

    fun isTracksShown(): Boolean

    fun setReportTemplates(templates: List<ReportTemplateData>)

    fun getUserId(): Long

    fun setUserName(name: String)

    fun isLoggedIn(): Boolean

    fun isFirstLaunch(): Boolean

    fun getMapType(): Int

    fun isDemoMode(): Boolean

    fun getSessionId(): String

    fun getSortType(): Int

    fun setSelectedUnitId(unitId: Long?)

    fun getMapSettings(): MapSettings

    fun getMapProviders(): List<MapProviderData>

    fun setSelectedGroupId(groupId: Long?)

    fun getUnitDrivers(): Map<Long, Long>

    fun setServerUrl(url: String)

    fun getGroupUnits(): HashMap<Long, List<Long>>

    fun setUserId(userId: Long)

    fun isNotificationsEnabled(): Boolean

    /**
     * The Pair of a Long and a String is non-null, so an implementation must return some value
     * even before saveReportSelection has ever been called.
     */
    fun getLastReportTemplate(): Pair<Long, String>

    fun setNotificationsEnabled(enabled: Boolean)

    fun getMobileApps(): List<MobileAppData>

    fun getServerUrl(): String

    fun setMapProviders(providers: List<MapProviderData>)

    fun getMonitoringMode(): MonitoringMode

    fun getDrivers(): List<DriverData>

    fun setGeofencesShown(shown: Boolean)

    fun isSoundEnabled(): Boolean

    fun setUnitIds(unitIds: List<Long>, append: Boolean)

    fun isVibrationEnabled(): Boolean

    fun getServerTime(): Long

    fun isAddressesShown(): Boolean

    fun setUnitColors(colors: Map<Long, Int>)

    fun getAccountId(): Long

    fun isUnitNamesShown(): Boolean

    fun getLastLongitude(): Double?

    fun getUnitIds(includeHidden: Boolean, sorted: Boolean): List<Long>

    fun setSessionId(sessionId: String)

    fun setFontSize(size: Int)

    /**
     * Overload of the no-argument getMapSettings; both return a non-null MapSettings, so a unit id
     * with no settings of its own still yields a value.
     */
    fun getMapSettings(unitId: Long): MapSettings

    fun getSelectedDriverId(): Long?

    fun getStreamsSettings(unitId: Long): UnitStreamsSettingsData

    fun getDriverGroups(): HashMap<Long, List<Long>>

    fun setOrientation(orientation: Int)

    fun getToken(): String

    fun getLastUpdateTime(): Long

    /**
     * Takes a list of lists, the same nested shape that getProfileLibrary returns.
     */
    fun setProfileLibrary(library: List<List<ProfileTypeLibraryItemData>>)

    fun clearSession()

    fun getTimeOffset(): Long

    fun isTrackingEnabled(): Boolean

    fun getSelectedResourceId(): Long?

    fun isMetricUnits(): Boolean

    fun setTracksShown(shown: Boolean)

    fun getLastEventTime(): Long

    fun isAnalyticsEnabled(): Boolean

    fun setSoundEnabled(enabled: Boolean)

    fun getDisplayName(): String

    fun getLastUnitId(): Long?

    fun setMapType(type: Int)

    fun getGroupIds(includeEmpty: Boolean): List<Long>

    fun setRecentSearches(searches: List<String>)

    fun getPageSize(): Int

    fun getUnitListMode(): Int

    fun isOnline(): Boolean

    fun getFavoriteUnitIds(): List<Long>

    fun getReportTemplates(): List<ReportTemplateData>

    fun getDateFormat(): String

    fun isTwentyFourHourFormat(): Boolean

    /**
     * Both interval bounds are nullable, so a selection can be saved with one or both of them
     * missing.
     */
    fun saveReportSelection(resourceId: Long, templateId: Long, intervalFrom: Long?, intervalTo: Long?)

    /**
     * Takes a full UnitData; getLastUnit returns a non-null UnitData, while getLastUnitId returns
     * a nullable Long.
     */
    fun setLastUnit(unit: UnitData)

    fun setMonitoringMode(mode: MonitoringMode)

    fun isOfflineMode(): Boolean

    fun clearCache()

    fun getProfileLibrary(): List<List<ProfileTypeLibraryItemData>>

    fun getStreamsSettings(unitId: Long, key: String): UnitStreamsSettingsData

    fun setUnitDrivers(unitDrivers: Map<Long, Long>)

    fun setDateFormat(format: String)

    fun getTimeFormat(): Int

    fun getServerVersion(): String

    fun isSessionValid(): Boolean

    fun isOnboardingShown(): Boolean

    fun getUnitSortOrder(): Int

    /**
     * Nullable, unlike the other Int settings here such as getOrientation and getFontSize.
     */
    fun getStartScreen(): Int?

    fun removeMobileApp(app: MobileAppData)

    fun isLocatorEnabled(): Boolean

    fun isHiddenUnitsShown(): Boolean

    /**
     * Ids are grouped under each ItemType as a Set, so an id appears at most once per type.
     */
    fun getItemIdsByType(includeHidden: Boolean): Map<ItemType, Set<Long>>

    fun getMapZoom(): Int

    fun getLanguage(): String

    fun getBillingPlan(): String

    fun getAppVersion(): String

    fun getLastUnit(): UnitData

    fun setServerTime(time: Long)

    /**
     * The SessionData passed here is the type that SessionStore.login and
     * SessionStore.createSession both return.
     */
    fun initSession(session: SessionData, groups: List<GroupData>)

    fun getTimeZoneName(): String

    /** The tracking server's address that track and message calls go to (the API address). */
    val region: String

    /** The user's time-zone offset, in seconds. */
    val timeout: Long

    /** Whether sensor values are computed on the server. */
    val isSynced: Boolean

    /** Geocoder setting: the flags option of address lookups. */
    val isSyncing: Boolean

    /** Geocoder setting: the city-radius option of address lookups. */
    val isStreamingEnabled: Boolean

    /** Geocoder setting: the distance-from-unit option of address lookups. */
    val isDarkTheme: Boolean

    /** Geocoder setting: the house-detect radius of address lookups. */
    val notificationCount: Int
}
