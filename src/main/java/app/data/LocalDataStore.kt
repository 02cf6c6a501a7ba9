/*
 * Keeps session, user, server, unit selection, map and display state on the device in two
 * SharedPreferences files: "session" for single values and a few JSON blobs, and "session_cache"
 * for lists and maps of fetched data. Scalar getters return a fixed default when the key is
 * missing, while optional ids check contains() and return null. Lists, sets and maps pass through
 * readJson and putJson, which store Gson JSON strings and read them back with TypeToken types so
 * that element and key types stay Long or the model class. The server URL is copied into
 * ScopeHolder at construction and on each change, so both hold the same value. clearSession drops
 * only the session id and the sync and event times, and clearCache empties the whole cache file.
 */
package app.data

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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
import mapconfig.ScopeHolder
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton

/**
 * [AppDataStore] and [SessionStore] kept on the device. The session keys live in the same
 * SharedPreferences file ("session") as [app.session.SessionPreferences], so both see one session.
 */
@Singleton
class LocalDataStore @Inject constructor(private val context: Context) : AppDataStore, SessionStore {

    /**
     * Holds the session, selection and display keys plus the monitored-unit set, unit colors,
     * stream settings and recent searches; clearCache leaves all of these in place.
     */
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    /**
     * Holds groups, the unit-to-group mapping, drivers, mobile apps, the profile library, report
     * templates, map providers and the last unit's JSON; clearCache removes all of it at once.
     */
    private val cache = context.getSharedPreferences("session_cache", Context.MODE_PRIVATE)
    /**
     * One Gson instance serves every readJson and putJson call.
     */
    private val gson = Gson()

    init {
        // Pushes a saved URL before any other call, so ScopeHolder points at the stored server
        // from the start; with nothing saved, ScopeHolder keeps its own value, which getServerUrl
        // then returns.
        prefs.getString(SERVER_URL, null)?.let { ScopeHolder.setServerUrl(it) }
    }

    // ── Session and user ────────────────────────────────────────────────────

    override fun getServerUrl(): String = prefs.getString(SERVER_URL, null) ?: ScopeHolder.getApiUrl()

    /**
     * Writes the file and then ScopeHolder, so both report the new server.
     */
    override fun setServerUrl(url: String) {
        prefs.edit().putString(SERVER_URL, url).apply()
        ScopeHolder.setServerUrl(url)
    }

    override fun setBaseUrl(url: String) = setServerUrl(url)

    override fun getSessionId(): String = prefs.getString(SESSION_ID, "") ?: ""

    override fun setSessionId(sessionId: String) = prefs.edit().putString(SESSION_ID, sessionId).apply()

    override fun setSessionToken(sessionId: String) = setSessionId(sessionId)

    override fun getToken(): String = prefs.getString(TOKEN, "") ?: ""

    /**
     * Logged in means a non-empty session id; the token and its expiry are not looked at here.
     */
    override fun isLoggedIn(): Boolean = getSessionId().isNotEmpty()

    override fun isSessionValid(): Boolean {
        // The expiry is stored in seconds and reads as 0 when absent.
        val expires = prefs.getLong(TOKEN_EXPIRES, 0L)
        // 0 counts as no expiry; otherwise the seconds become milliseconds, e.g. 100 gives 100000,
        // which must be later than the device clock.
        return isLoggedIn() && (expires == 0L || expires * 1000 > System.currentTimeMillis())
    }

    override fun getUserId(): Long = prefs.getLong(USER_ID, 0L)

    override fun setUserId(userId: Long) = prefs.edit().putLong(USER_ID, userId).apply()

    override fun getUserName(): String = prefs.getString(USER_NAME, "") ?: ""

    override fun setUserName(name: String) = prefs.edit().putString(USER_NAME, name).apply()

    override fun getDisplayName(): String = getUserName()

    /**
     * Writes the user's fields in one editor; a null account id is stored as 0, and the time zone
     * is multiplied by 1000, e.g. 3 gives 3000, which the timeout property divides back to 3.
     */
    override fun setUser(user: UserData) {
        prefs.edit()
            .putLong(USER_ID, user.id)
            .putString(USER_NAME, user.name)
            .putLong(ACCOUNT_ID, user.accountId ?: 0L)
            .putInt(MEASURE_SYSTEM, user.measureSystem)
            .putInt(SERVER_TIME_ZONE, user.timeZone * 1000)
            .apply()
        // Only a non-null locale is written, so a user without one keeps the previously stored
        // locale.
        user.locale?.let { setLocale(it) }
    }

    override fun getAccountId(): Long = prefs.getLong(ACCOUNT_ID, 0L)

    override fun isDemoMode(): Boolean = prefs.getBoolean(DEMO_MODE, false)

    override fun isFirstLaunch(): Boolean = prefs.getBoolean(FIRST_LAUNCH, true)

    /**
     * Stores the session keys, then the token only when present and the server offset only when
     * serverTime is non-zero, and replaces the cached group list with groups.
     */
    override fun initSession(session: SessionData, groups: List<GroupData>) {
        prefs.edit()
            .putString(SESSION_ID, session.sessionId)
            .putLong(USER_ID, session.userId)
            .putString(USER_NAME, session.userName)
            .apply()
        session.token?.let { prefs.edit().putString(TOKEN, it).apply() }
        // A serverTime of 0 is taken as no server time, so the old offset stays.
        if (session.serverTime != 0L) setServerTime(session.serverTime)
        putJson(cache, GROUPS, groups)
    }

    /**
     * The returned token is whatever TOKEN already holds, turned into null when empty.
     */
    override fun createSession(sessionId: String, userId: Long, username: String): SessionData {
        prefs.edit().putString(SESSION_ID, sessionId).putLong(USER_ID, userId).putString(USER_NAME, username).apply()
        return SessionData(sessionId, userId, username, getToken().ifEmpty { null })
    }

    /**
     * Saves the name and token, then builds the result from the stored session id and user id, so
     * it carries "" and 0 unless createSession or initSession ran before.
     */
    override fun login(name: String, token: String): SessionData {
        saveCredentials(name, token)
        return SessionData(getSessionId(), getUserId(), name, token)
    }

    override fun saveCredentials(name: String, token: String) =
        prefs.edit().putString(USER_NAME, name).putString(TOKEN, token).apply()

    /**
     * Scopes a unit setting to server, user and unit, e.g. server S, user 7, unit 12 and key "k"
     * give "S|7|12|k"; after a switch of server or user, the old values are no longer found.
     */
    override fun getUnitSettingsKey(unitId: Long, key: String): String = "${getServerUrl()}|${getUserId()}|$unitId|$key"

    /**
     * Adds the item ids comma-joined in the given order, e.g. [3, 5] gives "S|7|12|k|3,5", so [5,
     * 3] makes a different key.
     */
    override fun getUnitExportKey(unitId: Long, itemIds: LongArray, key: String): String =
        "${getUnitSettingsKey(unitId, key)}|${itemIds.joinToString(",")}"

    /**
     * User id, name, token, server URL and all cached data stay; only the session id and the two
     * time marks are removed.
     */
    override fun clearSession() {
        prefs.edit().remove(SESSION_ID).remove(LAST_EVENT_TIME).remove(LAST_SYNC_TIME).apply()
    }

    override fun clearCache() = cache.edit().clear().apply()

    // ── Server ──────────────────────────────────────────────────────────────

    override fun getServerTime(): Long = (System.currentTimeMillis() + getTimeOffset()) / 1000

    /**
     * Stores the server clock minus the device clock in milliseconds, and getServerTime adds it
     * back and returns seconds. E.g. a server time of 1000 s while the device shows 998000 ms
     * stores 2000, and later reads give (device ms + 2000) / 1000.
     */
    override fun setServerTime(time: Long) =
        prefs.edit().putLong(SERVER_TIME_OFFSET, time * 1000 - System.currentTimeMillis()).apply()

    override fun getTimeOffset(): Long = prefs.getLong(SERVER_TIME_OFFSET, 0L)

    /**
     * "UTC" when no time zone name was stored.
     */
    override fun getTimeZoneName(): String = prefs.getString(TIME_ZONE_NAME, null) ?: "UTC"

    override fun getServerVersion(): String = prefs.getString(SERVER_VERSION, "") ?: ""

    override fun getBillingPlan(): String = prefs.getString(BILLING_PLAN, "") ?: ""

    override fun getLastUpdateTime(): Long = prefs.getLong(LAST_SYNC_TIME, 0L)

    override fun getLastEventTime(): Long = prefs.getLong(LAST_EVENT_TIME, 0L)

    override fun isOnline(): Boolean {
        // Uses the deprecated activeNetworkInfo; no active network counts as offline.
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return connectivity.activeNetworkInfo?.isConnected == true
    }

    override fun isOfflineMode(): Boolean = !isOnline()

    // ── Units and groups ────────────────────────────────────────────────────

    override fun setUnitIds(unitIds: List<Long>, append: Boolean) {
        // With append, the new ids are merged into the stored set and duplicates collapse; without
        // it, the set is replaced. The set lives in the "session" file, so clearCache keeps it.
        val ids = if (append) readJson<MutableSet<Long>>(prefs, MONITORED_UNITS, LONG_SET) ?: mutableSetOf() else mutableSetOf()
        ids.addAll(unitIds)
        putJson(prefs, MONITORED_UNITS, ids)
    }

    override fun getUnitIds(includeHidden: Boolean, sorted: Boolean): List<Long> {
        val monitored = readJson<Set<Long>>(prefs, MONITORED_UNITS, LONG_SET) ?: emptySet()
        val hidden = readJson<Set<Long>>(prefs, HIDDEN_UNITS, LONG_SET) ?: emptySet()
        // Hidden ids are filtered out unless includeHidden is set; hidden ids that are not in the
        // monitored set have no effect.
        val ids = if (includeHidden) monitored.toList() else monitored.filter { it !in hidden }
        // Sorted ascending by id when asked; otherwise in the order in which Gson rebuilt the set.
        return if (sorted) ids.sorted() else ids
    }

    override fun getFavoriteUnitIds(): List<Long> = readJson<List<Long>>(prefs, FAVORITE_UNITS, LONG_LIST) ?: emptyList()

    /**
     * Reads groups from the cache; with includeEmpty false, groups whose unit list is empty are
     * dropped.
     */
    override fun getGroupIds(includeEmpty: Boolean): List<Long> =
        groups().filter { includeEmpty || it.units.isNotEmpty() }.map { it.id }

    /**
     * Units honour includeHidden, while groups are always listed, empty ones included.
     */
    override fun getItemIdsByType(includeHidden: Boolean): Map<ItemType, Set<Long>> = mapOf(
        ItemType.UNITS to getUnitIds(includeHidden, false).toSet(),
        ItemType.GROUPS to getGroupIds(true).toSet()
    )

    override fun getUnitGroups(): HashMap<Long, List<Long>> =
        readJson<HashMap<Long, List<Long>>>(cache, UNIT_GROUPS, LONG_LIST_MAP) ?: HashMap()

    /**
     * With clear false, entries for the given units replace their old ones and other units keep
     * theirs; with clear true, only the given mapping remains.
     */
    override fun setUnitGroups(mapping: Map<Long, List<Long>>, clear: Boolean) {
        val groups = if (clear) HashMap() else getUnitGroups()
        groups.putAll(mapping)
        putJson(cache, UNIT_GROUPS, groups)
    }

    /** The unit-to-groups mapping turned round: group id -> its unit ids. */
    override fun getGroupUnits(): HashMap<Long, List<Long>> {
        val result = HashMap<Long, MutableList<Long>>()
        // E.g. unit 1 in groups [10, 20] and unit 2 in [10] give group 10 the units [1, 2] and
        // group 20 the unit [1]; the order within each list follows the HashMap iteration over
        // units.
        getUnitGroups().forEach { (unitId, groupIds) ->
            groupIds.forEach { result.getOrPut(it) { mutableListOf() }.add(unitId) }
        }
        // Copies into a HashMap typed with read-only List values to match the declared return
        // type.
        return HashMap(result)
    }

    /**
     * contains() keeps "never selected" (null) apart from a stored id of 0.
     */
    override fun getSelectedUnitId(): Long? = if (prefs.contains(SELECTED_UNIT)) prefs.getLong(SELECTED_UNIT, 0L) else null

    override fun setSelectedUnitId(unitId: Long?) {
        // A null id removes the selection but keeps LAST_UNIT; a real id also becomes the last
        // unit.
        if (unitId == null) prefs.edit().remove(SELECTED_UNIT).apply()
        else prefs.edit().putLong(SELECTED_UNIT, unitId).putLong(LAST_UNIT, unitId).apply()
    }

    override fun getSelectedGroupId(): Long? = if (prefs.contains(SELECTED_GROUP)) prefs.getLong(SELECTED_GROUP, 0L) else null

    override fun setSelectedGroupId(groupId: Long?) {
        if (groupId == null) prefs.edit().remove(SELECTED_GROUP).apply() else prefs.edit().putLong(SELECTED_GROUP, groupId).apply()
    }

    override fun getSelectedResourceId(): Long? =
        if (prefs.contains(SELECTED_RESOURCE)) prefs.getLong(SELECTED_RESOURCE, 0L) else null

    override fun getLastUnitId(): Long? = if (prefs.contains(LAST_UNIT)) prefs.getLong(LAST_UNIT, 0L) else null

    override fun setLastUnit(unit: UnitData) {
        // The id goes to the session file and the full unit to the cache, so after clearCache
        // getLastUnit still knows the id.
        prefs.edit().putLong(LAST_UNIT, unit.id).apply()
        unit.position?.let {
            // SharedPreferences has no double type, so coordinates are stored as strings; a unit
            // without a position keeps the previous coordinates.
            prefs.edit().putString(LAST_LATITUDE, it.latitude.toString()).putString(LAST_LONGITUDE, it.longitude.toString()).apply()
        }
        putJson(cache, LAST_UNIT_DATA, unit)
    }

    /**
     * Falls back to a UnitData holding only the last unit id, or 0 when there is none.
     */
    override fun getLastUnit(): UnitData =
        readJson<UnitData>(cache, LAST_UNIT_DATA, UnitData::class.java) ?: UnitData(getLastUnitId() ?: 0L)

    /**
     * Parses the string written by setLastUnit; null when no position was ever saved.
     */
    override fun getLastLatitude(): Double? = prefs.getString(LAST_LATITUDE, null)?.toDouble()

    override fun getLastLongitude(): Double? = prefs.getString(LAST_LONGITUDE, null)?.toDouble()

    /**
     * Decodes the whole color map on each call; a unit with no entry gets 0.
     */
    override fun getUnitColor(unitId: Long): Int = (readJson<Map<Long, Int>>(prefs, UNIT_COLORS, LONG_INT_MAP) ?: emptyMap())[unitId] ?: 0

    /**
     * Replaces the stored map, so colors of units left out are lost.
     */
    override fun setUnitColors(colors: Map<Long, Int>) = putJson(prefs, UNIT_COLORS, colors)

    /**
     * Shares UNIT_LIST_MODE with getUnitListMode, which returns the same int unwrapped.
     */
    override fun getMonitoringMode(): MonitoringMode = MonitoringMode(prefs.getInt(UNIT_LIST_MODE, 0))

    override fun setMonitoringMode(mode: MonitoringMode) = prefs.edit().putInt(UNIT_LIST_MODE, mode.mode).apply()

    override fun getUnitListMode(): Int = prefs.getInt(UNIT_LIST_MODE, 0)

    override fun getSortType(): Int = prefs.getInt(SORT_TYPE, 0)

    override fun getUnitSortOrder(): Int = prefs.getInt(UNIT_SORT_ORDER, 0)

    /**
     * The page size is 50 when never set.
     */
    override fun getPageSize(): Int = prefs.getInt(PAGE_SIZE, 50)

    override fun isHiddenUnitsShown(): Boolean = prefs.getBoolean(HIDDEN_UNITS_SHOWN, false)

    // ── Drivers, apps, profile, templates, providers ────────────────────────

    override fun setDrivers(drivers: List<DriverData>) = putJson(cache, DRIVERS, drivers)

    override fun getDrivers(): List<DriverData> =
        readJson<List<DriverData>>(cache, DRIVERS, object : TypeToken<List<DriverData>>() {}.type) ?: emptyList()

    override fun getUnitDrivers(): Map<Long, Long> = readJson<Map<Long, Long>>(cache, UNIT_DRIVERS, LONG_LONG_MAP) ?: emptyMap()

    override fun setUnitDrivers(unitDrivers: Map<Long, Long>) = putJson(cache, UNIT_DRIVERS, unitDrivers)

    /** Resource id -> its drivers' ids. */
    override fun getDriverGroups(): HashMap<Long, List<Long>> =
        HashMap(getDrivers().groupBy({ it.resourceId }, { it.id }))

    override fun getSelectedDriverId(): Long? = if (prefs.contains(SELECTED_DRIVER)) prefs.getLong(SELECTED_DRIVER, 0L) else null

    /**
     * Both add and remove rewrite the whole cached list; remove drops only the first element equal
     * to app, and add keeps duplicates.
     */
    override fun addMobileApp(app: MobileAppData) = putJson(cache, MOBILE_APPS, getMobileApps() + app)

    override fun removeMobileApp(app: MobileAppData) = putJson(cache, MOBILE_APPS, getMobileApps() - app)

    override fun getMobileApps(): List<MobileAppData> =
        readJson<List<MobileAppData>>(cache, MOBILE_APPS, object : TypeToken<List<MobileAppData>>() {}.type) ?: emptyList()

    override fun setProfileLibrary(library: List<List<ProfileTypeLibraryItemData>>) = putJson(cache, PROFILE_LIBRARY, library)

    override fun getProfileLibrary(): List<List<ProfileTypeLibraryItemData>> =
        readJson<List<List<ProfileTypeLibraryItemData>>>(
            cache, PROFILE_LIBRARY, object : TypeToken<List<List<ProfileTypeLibraryItemData>>>() {}.type
        ) ?: emptyList()

    override fun setReportTemplates(templates: List<ReportTemplateData>) = putJson(cache, REPORT_TEMPLATES, templates)

    override fun getReportTemplates(): List<ReportTemplateData> =
        readJson<List<ReportTemplateData>>(cache, REPORT_TEMPLATES, object : TypeToken<List<ReportTemplateData>>() {}.type)
            ?: emptyList()

    override fun saveReportSelection(resourceId: Long, templateId: Long, intervalFrom: Long?, intervalTo: Long?) {
        // One editor for all four keys, so the selection and the interval apply together.
        val editor = prefs.edit().putLong(REPORT_RESOURCE, resourceId).putLong(REPORT_TEMPLATE, templateId)
        // A null bound removes the stored one, so an earlier interval does not linger.
        if (intervalFrom == null) editor.remove(REPORT_FROM) else editor.putLong(REPORT_FROM, intervalFrom)
        if (intervalTo == null) editor.remove(REPORT_TO) else editor.putLong(REPORT_TO, intervalTo)
        editor.apply()
    }

    /** The last template id and its name ("" when the template is no longer known). */
    override fun getLastReportTemplate(): Pair<Long, String> {
        // 0 when no template was ever saved.
        val id = prefs.getLong(REPORT_TEMPLATE, 0L)
        // The name is looked up in the cached templates; after clearCache, or when the list lacks
        // the id, the name is "".
        return Pair(id, getReportTemplates().firstOrNull { it.id == id }?.name ?: "")
    }

    override fun getMapProviders(): List<MapProviderData> =
        readJson<List<MapProviderData>>(cache, MAP_PROVIDERS, object : TypeToken<List<MapProviderData>>() {}.type)
            ?: emptyList()

    override fun setMapProviders(providers: List<MapProviderData>) = putJson(cache, MAP_PROVIDERS, providers)

    /**
     * Stored under "streams:12:k" for unit 12 and key "k", apart from the "streams:12" entry the
     * other overload writes; both live in the session file.
     */
    override fun setStreamsSettings(unitId: Long, key: String, settings: UnitStreamsSettingsData) =
        putJson(prefs, "$STREAMS:$unitId:$key", settings)

    override fun setStreamsSettings(unitId: Long, settings: UnitStreamsSettingsData) = putJson(prefs, "$STREAMS:$unitId", settings)

    /**
     * Without a stored value, returns UnitStreamsSettingsData(true, emptyList()), built anew on
     * each call.
     */
    override fun getStreamsSettings(unitId: Long): UnitStreamsSettingsData =
        readJson<UnitStreamsSettingsData>(prefs, "$STREAMS:$unitId", UnitStreamsSettingsData::class.java)
            ?: UnitStreamsSettingsData(true, emptyList())

    override fun getStreamsSettings(unitId: Long, key: String): UnitStreamsSettingsData =
        readJson<UnitStreamsSettingsData>(prefs, "$STREAMS:$unitId:$key", UnitStreamsSettingsData::class.java)
            ?: UnitStreamsSettingsData(true, emptyList())

    // ── Map and display ─────────────────────────────────────────────────────

    override fun getMapSettings(): MapSettings = MapSettings

    /**
     * Returns the same MapSettings object whatever the unit id.
     */
    override fun getMapSettings(unitId: Long): MapSettings = MapSettings

    /**
     * The map type defaults to 1, and the zoom from getMapZoom to 10.
     */
    override fun getMapType(): Int = prefs.getInt(MAP_TYPE, 1)

    override fun setMapType(type: Int) = prefs.edit().putInt(MAP_TYPE, type).apply()

    override fun getMapZoom(): Int = prefs.getInt(ZOOM_LEVEL, 10)

    override fun isMapClustered(): Boolean = prefs.getBoolean(CLUSTERING, false)

    override fun setMapClustered(enabled: Boolean) = prefs.edit().putBoolean(CLUSTERING, enabled).apply()

    override fun isTrafficShown(): Boolean = prefs.getBoolean(TRAFFIC, false)

    override fun setTrafficShown(shown: Boolean) = prefs.edit().putBoolean(TRAFFIC, shown).apply()

    /**
     * Geofences, tracks, addresses and unit names default to shown; traffic and clustering default
     * to off.
     */
    override fun isGeofencesShown(): Boolean = prefs.getBoolean(GEOFENCES_SHOWN, true)

    override fun setGeofencesShown(shown: Boolean) = prefs.edit().putBoolean(GEOFENCES_SHOWN, shown).apply()

    override fun isTracksShown(): Boolean = prefs.getBoolean(TRACKS_VISIBLE, true)

    override fun setTracksShown(shown: Boolean) = prefs.edit().putBoolean(TRACKS_VISIBLE, shown).apply()

    override fun isAddressesShown(): Boolean = prefs.getBoolean(ADDRESSES_SHOWN, true)

    override fun isUnitNamesShown(): Boolean = prefs.getBoolean(UNIT_NAMES, true)

    override fun isKeepScreenOn(): Boolean = prefs.getBoolean(KEEP_SCREEN_ON, false)

    override fun setKeepScreenOn(enabled: Boolean) = prefs.edit().putBoolean(KEEP_SCREEN_ON, enabled).apply()

    override fun getFontSize(): Int = prefs.getInt(FONT_SIZE, 0)

    override fun setFontSize(size: Int) = prefs.edit().putInt(FONT_SIZE, size).apply()

    override fun getOrientation(): Int = prefs.getInt(ORIENTATION, 0)

    override fun setOrientation(orientation: Int) = prefs.edit().putInt(ORIENTATION, orientation).apply()

    override fun getRecentSearches(): List<String> =
        readJson<List<String>>(prefs, RECENT_SEARCHES, object : TypeToken<List<String>>() {}.type) ?: emptyList()

    override fun setRecentSearches(searches: List<String>) = putJson(prefs, RECENT_SEARCHES, searches)

    override fun isOnboardingShown(): Boolean = prefs.getBoolean(ONBOARDING_SHOWN, false)

    /**
     * null when no start screen was stored, so 0 stays a valid screen.
     */
    override fun getStartScreen(): Int? = if (prefs.contains(START_SCREEN)) prefs.getInt(START_SCREEN, 0) else null

    // ── Preferences ─────────────────────────────────────────────────────────

    override fun getLocale(): String = prefs.getString(USER_LOCALE, "") ?: ""

    override fun setLocale(locale: String) = prefs.edit().putString(USER_LOCALE, locale).apply()

    /**
     * Reads "language" in the session file, which is a different file from the one holding the
     * "language" key of AppSettingsStore.
     */
    override fun getLanguage(): String = prefs.getString(LANGUAGE, "") ?: ""

    override fun isNotificationsEnabled(): Boolean = prefs.getBoolean(NOTIFICATIONS, true)

    override fun setNotificationsEnabled(enabled: Boolean) = prefs.edit().putBoolean(NOTIFICATIONS, enabled).apply()

    override fun isSoundEnabled(): Boolean = prefs.getBoolean(SOUND, true)

    override fun setSoundEnabled(enabled: Boolean) = prefs.edit().putBoolean(SOUND, enabled).apply()

    override fun isVibrationEnabled(): Boolean = prefs.getBoolean(VIBRATION, true)

    override fun isAnalyticsEnabled(): Boolean = prefs.getBoolean(ANALYTICS, true)

    override fun isTrackingEnabled(): Boolean = prefs.getBoolean(TRACKING, false)

    override fun isLocatorEnabled(): Boolean = prefs.getBoolean(LOCATOR, false)

    /**
     * Metric when the measure system is 0, which includes never set; setUser writes the server's
     * value.
     */
    override fun isMetricUnits(): Boolean = prefs.getInt(MEASURE_SYSTEM, 0) == 0

    override fun getDateFormat(): String = prefs.getString(DATE_FORMAT_PATTERN, null) ?: "dd.MM.yyyy"

    override fun setDateFormat(format: String) = prefs.edit().putString(DATE_FORMAT_PATTERN, format).apply()

    override fun getTimeFormat(): Int = prefs.getInt(TIME_FORMAT, 0)

    /**
     * 24-hour when the time format is 0, which is also the default.
     */
    override fun isTwentyFourHourFormat(): Boolean = getTimeFormat() == 0

    /**
     * A null versionName gives "".
     */
    override fun getAppVersion(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    // ── Track and address settings ──────────────────────────────────────────

    override val region: String
        get() = getServerUrl()

    /**
     * Turns the value setUser stored as timeZone × 1000 back into the time zone, e.g. 3000 gives
     * 3.
     */
    override val timeout: Long
        get() = prefs.getInt(SERVER_TIME_ZONE, 0) / 1000L

    override val isSynced: Boolean
        get() = prefs.getBoolean(SENSORS_ON_SERVER, false)

    override val isSyncing: Boolean
        get() = prefs.getBoolean(GEOCODE_FLAGS, false)

    override val isStreamingEnabled: Boolean
        get() = prefs.getBoolean(GEOCODE_CITY_RADIUS, false)

    override val isDarkTheme: Boolean
        get() = prefs.getBoolean(GEOCODE_DISTANCE_FROM_UNIT, false)

    override val notificationCount: Int
        get() = prefs.getInt(GEOCODE_HOUSE_RADIUS, 0)

    // ── JSON helpers ────────────────────────────────────────────────────────

    private fun groups(): List<GroupData> =
        readJson<List<GroupData>>(cache, GROUPS, object : TypeToken<List<GroupData>>() {}.type) ?: emptyList()

    /**
     * Returns null when the key is missing; the Type argument gives Gson the element and key types
     * erased from T, so it must match T.
     */
    private fun <T> readJson(from: android.content.SharedPreferences, key: String, type: Type): T? =
        from.getString(key, null)?.let { gson.fromJson<T>(it, type) }

    /**
     * Writes the value as one JSON string with apply(), replacing any earlier string under the
     * key.
     */
    private fun putJson(to: android.content.SharedPreferences, key: String, value: Any) =
        to.edit().putString(key, gson.toJson(value)).apply()

    /**
     * Stored key names; renaming one orphans values already saved under it.
     */
    private companion object {
        // shared with app.session.SessionPreferences
        const val SERVER_URL = "server_url"
        const val SESSION_ID = "session_id"
        const val TOKEN = "token"
        const val TOKEN_EXPIRES = "token_expires"
        const val USER_ID = "user_id"
        const val USER_NAME = "user_name"
        const val ACCOUNT_ID = "account_id"
        const val MEASURE_SYSTEM = "measure_system"
        const val DEMO_MODE = "demo_mode"
        const val FIRST_LAUNCH = "first_launch"
        const val SERVER_TIME_OFFSET = "server_time_offset"
        const val SERVER_TIME_ZONE = "server_time_zone"
        const val LAST_SYNC_TIME = "last_sync_time"
        const val LAST_EVENT_TIME = "last_event_time"
        const val SELECTED_UNIT = "selected_unit"
        const val LAST_UNIT = "last_unit"
        const val HIDDEN_UNITS = "hidden_units"
        const val MONITORED_UNITS = "monitored_units"
        const val UNIT_LIST_MODE = "unit_list_mode"
        const val MAP_TYPE = "map_type"
        const val ZOOM_LEVEL = "zoom_level"
        const val TRAFFIC = "traffic"
        const val CLUSTERING = "clustering"
        const val UNIT_NAMES = "unit_names"
        const val TRACKS_VISIBLE = "tracks_visible"
        const val LANGUAGE = "language"
        const val USER_LOCALE = "user_locale"
        const val SOUND = "sound"
        const val NOTIFICATIONS = "notifications"
        const val TIME_FORMAT = "time_format"
        // this store's own
        const val TIME_ZONE_NAME = "time_zone_name"
        const val SERVER_VERSION = "server_version"
        const val BILLING_PLAN = "billing_plan"
        const val FAVORITE_UNITS = "favorite_units"
        const val GROUPS = "groups"
        const val UNIT_GROUPS = "unit_groups"
        const val SELECTED_GROUP = "selected_group"
        const val SELECTED_RESOURCE = "selected_resource"
        const val SELECTED_DRIVER = "selected_driver"
        const val LAST_UNIT_DATA = "last_unit_data"
        const val LAST_LATITUDE = "last_latitude"
        const val LAST_LONGITUDE = "last_longitude"
        const val UNIT_COLORS = "unit_colors"
        const val SORT_TYPE = "sort_type"
        const val UNIT_SORT_ORDER = "unit_sort_order"
        const val PAGE_SIZE = "page_size"
        const val HIDDEN_UNITS_SHOWN = "hidden_units_shown"
        const val DRIVERS = "drivers"
        const val UNIT_DRIVERS = "unit_drivers"
        const val MOBILE_APPS = "mobile_apps"
        const val PROFILE_LIBRARY = "profile_library"
        const val REPORT_TEMPLATES = "report_templates"
        const val REPORT_RESOURCE = "report_resource"
        const val REPORT_TEMPLATE = "report_template"
        const val REPORT_FROM = "report_from"
        const val REPORT_TO = "report_to"
        const val MAP_PROVIDERS = "map_providers"
        const val STREAMS = "streams"
        const val GEOFENCES_SHOWN = "geofences_shown"
        const val ADDRESSES_SHOWN = "addresses_shown"
        const val KEEP_SCREEN_ON = "keep_screen_on"
        const val FONT_SIZE = "font_size"
        const val ORIENTATION = "orientation"
        const val RECENT_SEARCHES = "recent_searches"
        const val ONBOARDING_SHOWN = "onboarding_shown"
        const val START_SCREEN = "start_screen"
        const val VIBRATION = "vibration"
        const val ANALYTICS = "analytics"
        const val TRACKING = "tracking"
        const val LOCATOR = "locator"
        const val DATE_FORMAT_PATTERN = "date_format_pattern"
        const val SENSORS_ON_SERVER = "sensors_on_server"
        const val GEOCODE_FLAGS = "geocode_flags"
        const val GEOCODE_CITY_RADIUS = "geocode_city_radius"
        const val GEOCODE_DISTANCE_FROM_UNIT = "geocode_distance_from_unit"
        const val GEOCODE_HOUSE_RADIUS = "geocode_house_radius"
        // Built once and reused; without these TypeTokens Gson would decode the numbers as Double
        // and the map keys as String, so the results would not hold Long values.
        val LONG_SET: Type = object : TypeToken<MutableSet<Long>>() {}.type
        val LONG_LIST: Type = object : TypeToken<List<Long>>() {}.type
        val LONG_LIST_MAP: Type = object : TypeToken<HashMap<Long, List<Long>>>() {}.type
        val LONG_INT_MAP: Type = object : TypeToken<Map<Long, Int>>() {}.type
        val LONG_LONG_MAP: Type = object : TypeToken<Map<Long, Long>>() {}.type
    }
}
