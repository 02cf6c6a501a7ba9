/*
 * Keeps the session on the device in one private SharedPreferences file: the server URL and
 * session credentials, user and account, the server clock offset, rights, unit selection and
 * visibility, map, geofence and report settings, and preferences. Sets and maps are stored as JSON
 * strings through Gson and read back by the helpers at the end. Card, navigation menu and
 * unit-detail tab settings go to AppSettingsLocal, keyed by the user id and
 * ScopeHolder.currentScope. Unit records are read from UnitRepository, fetched lazily on first
 * use. Writes use apply, so readers see a new value at once while it is saved to disk in the
 * background.
 */
package app.session

import android.content.Context
import app.data.toAppUnit
import app.ui.contracts.UnitCardView
import appsettings.AppSettingsLocal
import appsettings.MonitoringCardSettingsData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.NavigationMenuItemData
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.InfoSectionItem
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import dagger.Lazy
import gf.UnitRepository
import mapconfig.ScopeHolder
import repository.SessionRepository
import java.lang.reflect.Type
import java.util.SimpleTimeZone
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The session repository ([UnitCardView]) kept on the device: the logged-in user and server, the
 * session's selections and the per-user card and menu settings (through [AppSettingsLocal]).
 * Unit data itself comes from the local database ([UnitRepository]).
 */
@Singleton
class SessionPreferences @Inject constructor(
    context: Context,
    private val appSettingsLocal: AppSettingsLocal,
    private val localUnits: Lazy<UnitRepository>
) : UnitCardView, SessionRepository {

    /**
     * Every key in the companion lives in this file; clearAll wipes all of them at once.
     */
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    /**
     * Used for the values stored as JSON strings: accounts, unit id sets, unit states, geofences,
     * report properties, the track card and info sections.
     */
    private val gson = Gson()

    init {
        // Hands a stored server URL to ScopeHolder when this singleton is built, so its scope
        // matches before any setServerUrl call.
        prefs.getString(SERVER_URL, null)?.let { ScopeHolder.setServerUrl(it) }
    }

    // ── Session and user ────────────────────────────────────────────────────

    override fun getServerUrl(): String = prefs.getString(SERVER_URL, null) ?: ScopeHolder.getApiUrl()

    /**
     * Writes the URL and tells ScopeHolder, so the per-scope settings below follow the new server.
     */
    override fun setServerUrl(url: String) {
        prefs.edit().putString(SERVER_URL, url).apply()
        ScopeHolder.setServerUrl(url)
    }

    /**
     * Empty when there is no session; isLoggedIn treats empty as logged out.
     */
    override fun getSessionId(): String = prefs.getString(SESSION_ID, "") ?: ""

    override fun setSessionId(sessionId: String) = prefs.edit().putString(SESSION_ID, sessionId).apply()

    override fun getToken(): String = prefs.getString(TOKEN, "") ?: ""

    override fun setToken(token: String) = prefs.edit().putString(TOKEN, token).apply()

    /**
     * Removes the token with its expiry, so isTokenExpired reads false again.
     */
    override fun clearToken() = prefs.edit().remove(TOKEN).remove(TOKEN_EXPIRES).apply()

    /** A token expiry of 0 means the token does not expire. */
    override fun isTokenExpired(): Boolean {
        // The expiry is stored in seconds and compared in milliseconds: an expiry of 100 becomes
        // 100000 ms, which is earlier than any current clock, so the token reads as expired.
        val expires = prefs.getLong(TOKEN_EXPIRES, 0L)
        return expires != 0L && expires * 1000 < System.currentTimeMillis()
    }

    /**
     * Takes seconds, matching the multiplication in isTokenExpired.
     */
    fun setTokenExpiry(expiresSec: Long) = prefs.edit().putLong(TOKEN_EXPIRES, expiresSec).apply()

    override fun isLoggedIn(): Boolean = getSessionId().isNotEmpty()

    /**
     * Ready only with a session id and a token that has not expired.
     */
    override val isSessionReady: Boolean
        get() = isLoggedIn() && !isTokenExpired()

    override fun getUserId(): Long = prefs.getLong(USER_ID, 0L)

    override fun setUserId(userId: Long) = prefs.edit().putLong(USER_ID, userId).apply()

    override fun setUserName(name: String) = prefs.edit().putString(USER_NAME, name).apply()

    /**
     * Missing values read as id 0, an empty name and settings of 0.
     */
    override fun getUser(): AppUser = AppUser(
        getUserId(),
        prefs.getString(USER_NAME, "") ?: "",
        Settings(prefs.getInt(BLOCK_SCREEN_MODE, 0), prefs.getInt(DARK_MODE, 0))
    )

    fun setUserSettings(settings: Settings) =
        prefs.edit().putInt(BLOCK_SCREEN_MODE, settings.blockScreenMode).putInt(DARK_MODE, settings.darkMode).apply()

    override fun getAccountId(): Long = prefs.getLong(ACCOUNT_ID, 0L)

    fun setAccountId(accountId: Long) = prefs.edit().putLong(ACCOUNT_ID, accountId).apply()

    /**
     * Pairs the user id, not the account id, with the user name.
     */
    override fun getCurrentAccount(): Pair<Long, String> = Pair(getUserId(), prefs.getString(USER_NAME, "") ?: "")

    /**
     * An empty map when nothing is stored.
     */
    override fun getAccounts(): Map<String, String> = readMap(ACCOUNTS)

    override fun setAccounts(accounts: Map<String, String>) = prefs.edit().putString(ACCOUNTS, gson.toJson(accounts)).apply()

    /**
     * All three must match; the URL is compared with getServerUrl, so it falls back to
     * ScopeHolder's URL when none is stored.
     */
    override fun isSameSession(url: String, userName: String, token: String): Boolean =
        url == getServerUrl() && userName == prefs.getString(USER_NAME, "") && token == getToken()

    override fun isDemoMode(): Boolean = prefs.getBoolean(DEMO_MODE, false)

    override fun setDemoMode(enabled: Boolean) = prefs.edit().putBoolean(DEMO_MODE, enabled).apply()

    /**
     * Reads true while the key is absent.
     */
    override fun isFirstLaunch(): Boolean = prefs.getBoolean(FIRST_LAUNCH, true)

    override fun logout(reason: String, force: Boolean) {
        // Ends the session (id, token and expiry) and keeps the reason, while the user, server and
        // settings stay.
        prefs.edit().remove(SESSION_ID).remove(TOKEN).remove(TOKEN_EXPIRES).putString(LOGOUT_REASON, reason).apply()
    }

    /**
     * Also drops the sync and event times, so they read 0 in a new session.
     */
    override fun clearSession() = prefs.edit().remove(SESSION_ID).remove(LAST_EVENT_TIME).remove(LAST_SYNC_TIME).apply()

    override fun clearUser() = prefs.edit().remove(USER_ID).remove(USER_NAME).remove(ACCOUNT_ID).apply()

    /**
     * Removes every key of this file, but ScopeHolder keeps its URL, and getServerUrl then returns
     * ScopeHolder's URL.
     */
    override fun clearAll() = prefs.edit().clear().apply()

    // ── Server time ─────────────────────────────────────────────────────────

    /** Remembers the server's time (seconds) and its time zone offset (ms) from a server answer. */
    fun setServerTime(timeSec: Long, timeZoneOffsetMs: Int) {
        // Stores how far the server clock is ahead of this one, in ms: a server time of 1000 s
        // read when the local clock is at 990000 ms gives an offset of 10000.
        prefs.edit()
            .putLong(SERVER_TIME_OFFSET, timeSec * 1000 - System.currentTimeMillis())
            .putInt(SERVER_TIME_ZONE, timeZoneOffsetMs)
            .apply()
    }

    override fun getServerTimeOffset(): Long = prefs.getLong(SERVER_TIME_OFFSET, 0L)

    /**
     * Stored as an Int of ms and widened to Long.
     */
    override fun getTimeZoneOffset(): Long = prefs.getInt(SERVER_TIME_ZONE, 0).toLong()

    /**
     * Local ms plus the offset, divided down to seconds: with a local clock of 995000 ms and an
     * offset of 10000, the server time is 1005.
     */
    override fun getServerTime(): ServerTime = getServerTimeAt((System.currentTimeMillis() + getServerTimeOffset()) / 1000)

    /**
     * A fixed offset zone named "server", with no daylight rules.
     */
    override fun getServerTimeAt(time: Long): ServerTime =
        ServerTime(time, SimpleTimeZone(getTimeZoneOffset().toInt(), "server"))

    override fun getLastSyncTime(): Long = prefs.getLong(LAST_SYNC_TIME, 0L)

    override fun setLastSyncTime(time: Long) = prefs.edit().putLong(LAST_SYNC_TIME, time).apply()

    /**
     * Read only here; clearSession resets it.
     */
    override fun getLastEventTime(): Long = prefs.getLong(LAST_EVENT_TIME, 0L)

    // ── Rights ──────────────────────────────────────────────────────────────

    /** The user's rights, as the server reported them at log-in. */
    fun setAccess(reports: Boolean, commands: Boolean, video: Boolean, tracks: Boolean) {
        prefs.edit()
            .putBoolean(ACCESS_REPORTS, reports).putBoolean(ACCESS_COMMANDS, commands)
            .putBoolean(ACCESS_VIDEO, video).putBoolean(ACCESS_TRACKS, tracks)
            .apply()
    }

    /**
     * Each right is false until setAccess stores it.
     */
    override fun hasReportsAccess(): Boolean = prefs.getBoolean(ACCESS_REPORTS, false)

    override fun hasCommandsAccess(): Boolean = prefs.getBoolean(ACCESS_COMMANDS, false)

    override fun hasVideoAccess(): Boolean = prefs.getBoolean(ACCESS_VIDEO, false)

    override fun hasTracksAccess(): Boolean = prefs.getBoolean(ACCESS_TRACKS, false)

    // ── Units ───────────────────────────────────────────────────────────────

    override fun getSelectedUnitId(): Long? = if (prefs.contains(SELECTED_UNIT)) prefs.getLong(SELECTED_UNIT, 0L) else null

    /**
     * Also stores the id as the last unit, which clearUnits keeps, so getLastUnitId survives it.
     */
    override fun setSelectedUnitId(unitId: Long) =
        prefs.edit().putLong(SELECTED_UNIT, unitId).putLong(LAST_UNIT, unitId).apply()

    /**
     * Needs a selected unit that exists in the local database; the non-null assertions throw
     * otherwise. fenbeFen is set from RemoteVideo.timelines for the unit's id.
     */
    override fun getSelectedUnit(): AppUnit = localUnits.get().getUnit(getSelectedUnitId()!!)!!.toAppUnit()
        .apply { fenbeFen = app.remote.RemoteVideo.timelines[id] }

    override fun getLastUnitId(): Long? = if (prefs.contains(LAST_UNIT)) prefs.getLong(LAST_UNIT, 0L) else null

    /**
     * Every given id becomes monitored; hiding adds it to the hidden set and showing removes it.
     * For ids [1, 2] with visible false, both join the monitored and the hidden sets.
     */
    override fun setUnitsVisibility(unitIds: List<Long>, visible: Boolean) {
        val hidden = readLongSet(HIDDEN_UNITS)
        val monitored = readLongSet(MONITORED_UNITS)
        monitored.addAll(unitIds)
        if (visible) hidden.removeAll(unitIds.toSet()) else hidden.addAll(unitIds)
        prefs.edit().putString(HIDDEN_UNITS, gson.toJson(hidden)).putString(MONITORED_UNITS, gson.toJson(monitored)).apply()
    }

    /**
     * With onlyVisible, the monitored ids minus the hidden ones; otherwise all monitored ids.
     */
    override fun getUnitIds(onlyVisible: Boolean): List<Long> {
        val monitored = readLongSet(MONITORED_UNITS)
        return if (onlyVisible) monitored.minus(readLongSet(HIDDEN_UNITS)).toList() else monitored.toList()
    }

    /**
     * includeHidden is passed on inverted as onlyVisible. onlyActive keeps units whose state is
     * not 0, so units without a stored state are left out.
     */
    override fun getMonitoredUnitIds(includeHidden: Boolean, onlyActive: Boolean): List<Long> {
        val ids = getUnitIds(!includeHidden)
        return if (onlyActive) ids.filter { getUnitState(it) != 0 } else ids
    }

    /**
     * A unit with no stored state reads 0.
     */
    override fun getUnitState(unitId: Long): Int = readMap<Long, Int>(UNIT_STATES)[unitId] ?: 0

    override fun clearUnits() =
        prefs.edit().remove(MONITORED_UNITS).remove(HIDDEN_UNITS).remove(SELECTED_UNIT).remove(UNIT_STATES).apply()

    /**
     * Matches only by group id among the repository's groups; an unknown id gives an empty string.
     */
    override fun getGroupName(groupId: Long, unitIds: LongArray): String =
        localUnits.get().getUnitsByGroup(true).keys.firstOrNull { it.id == groupId }?.name ?: ""

    /**
     * Names follow the order of unitIds; ids with no matching unit are skipped.
     */
    override fun getUnitsNames(userId: Long, unitIds: LongArray): ArrayList<String> {
        val units = localUnits.get().getUnits(isConnected())
        return ArrayList(unitIds.toList().mapNotNull { id -> units.firstOrNull { it.id == id }?.name })
    }

    /**
     * The same stored value is read by sortMode, and isConnected is true only when it is 1.
     */
    override fun setColumnCount(mode: Int) = prefs.edit().putInt(UNIT_LIST_MODE, mode).apply()

    override val sortMode: Int
        get() = prefs.getInt(UNIT_LIST_MODE, 0)

    override fun isConnected(): Boolean = sortMode == 1

    /**
     * Only writes false to NEW_UNITS.
     */
    override fun hideLoading() = prefs.edit().putBoolean(NEW_UNITS, false).apply()

    override fun setEditable(editable: Boolean) = prefs.edit().putBoolean(EDITABLE, editable).apply()

    // ── Policy ──────────────────────────────────────────────────────────────

    override val isReportsEnabled: Boolean
        get() = prefs.getBoolean(POLICY_ACCEPTED, false)

    /**
     * Sets the flag that isReportsEnabled reads; in this file only clearAll resets it.
     */
    override fun reload() = prefs.edit().putBoolean(POLICY_ACCEPTED, true).apply()

    // ── Map ─────────────────────────────────────────────────────────────────

    override fun getMapType(): Int = prefs.getInt(MAP_TYPE, 1)

    override fun setMapType(type: Int) = prefs.edit().putInt(MAP_TYPE, type).apply()

    override fun setMapProvider(provider: String) = prefs.edit().putString(MAP_PROVIDER, provider).apply()

    /**
     * Map types 2 and 4 count as satellite.
     */
    override fun isSatelliteMode(): Boolean = getMapType() == 2 || getMapType() == 4

    /**
     * Default zoom 10 when none is stored.
     */
    override fun getZoomLevel(): Int = prefs.getInt(ZOOM_LEVEL, 10)

    override fun setZoomLevel(zoom: Int) = prefs.edit().putInt(ZOOM_LEVEL, zoom).apply()

    /**
     * The pair is top, then bottom, the same order getMapPadding returns.
     */
    override fun saveMapPadding(padding: Pair<Int, Int>) =
        prefs.edit().putInt(MAP_PADDING_TOP, padding.first).putInt(MAP_PADDING_BOTTOM, padding.second).apply()

    override fun getMapPadding(): Pair<Int, Int> = Pair(prefs.getInt(MAP_PADDING_TOP, 0), prefs.getInt(MAP_PADDING_BOTTOM, 0))

    override fun isTrafficEnabled(): Boolean = prefs.getBoolean(TRAFFIC, false)

    override fun setTrafficEnabled(enabled: Boolean) = prefs.edit().putBoolean(TRAFFIC, enabled).apply()

    override fun isClusteringEnabled(): Boolean = prefs.getBoolean(CLUSTERING, false)

    override fun setClusteringEnabled(enabled: Boolean) = prefs.edit().putBoolean(CLUSTERING, enabled).apply()

    override fun isUnitNamesVisible(): Boolean = prefs.getBoolean(UNIT_NAMES, true)

    override fun setShowUnitNames(show: Boolean) = prefs.edit().putBoolean(UNIT_NAMES, show).apply()

    /**
     * True if any resource has a non-empty list of visible geofences.
     */
    override fun isGeoFencesVisible(): Boolean = getVisibleGeoFences().values.any { it.isNotEmpty() }

    override fun isTracksVisible(): Boolean = prefs.getBoolean(TRACKS_VISIBLE, true)

    /**
     * Removing the key makes isTracksVisible read its default of true.
     */
    override fun clearTracks() = prefs.edit().remove(TRACKS_VISIBLE).apply()

    override fun getMeasureSystem(): Int = prefs.getInt(MEASURE_SYSTEM, 0)

    // ── Geofences ───────────────────────────────────────────────────────────

    override fun getVisibleGeoFences(): HashMap<Long, List<Long>> = HashMap(readMap<Long, List<Long>>(VISIBLE_GEOFENCES))

    override fun changeGeoFencesVisibility(
        resourceId: Long?,
        geoFenceIds: MutableList<Long>,
        visible: Boolean,
        all: Boolean,
        notify: Boolean
    ) {
        // A null resource is stored under key 0. all starts from an empty set, so showing with all
        // replaces the list with the given ids and hiding with all leaves it empty. Without all,
        // key 5 holding [1, 2] and showing [2, 3] ends with 1, 2 and 3.
        val map = getVisibleGeoFences()
        val key = resourceId ?: 0L
        val current = if (all) mutableSetOf() else (map[key] ?: emptyList()).toMutableSet()
        if (visible) current.addAll(geoFenceIds) else current.removeAll(geoFenceIds.toSet())
        map[key] = current.toList()
        prefs.edit().putString(VISIBLE_GEOFENCES, gson.toJson(map)).apply()
    }

    override fun getGeoFenceGroups(): HashMap<Long, List<Long>> = HashMap(readMap<Long, List<Long>>(GEOFENCE_GROUPS))

    /**
     * Removes both the visibility map and the groups map.
     */
    override fun clearGeoFences() = prefs.edit().remove(VISIBLE_GEOFENCES).remove(GEOFENCE_GROUPS).apply()

    // ── Reports ─────────────────────────────────────────────────────────────

    override fun getReportExecutionProperties(): ReportExecutionPropertiesDomain =
        readJson(REPORT_PROPERTIES, ReportExecutionPropertiesDomain::class.java)
            ?: ReportExecutionPropertiesDomain(0L, 0L, 0L, null, null)

    /**
     * Stored as JSON; clearReportSettings makes the getter fall back to the all-zero defaults.
     */
    override fun saveReportExecutionProperties(properties: ReportExecutionPropertiesDomain) =
        prefs.edit().putString(REPORT_PROPERTIES, gson.toJson(properties)).apply()

    override fun clearReportSettings() = prefs.edit().remove(REPORT_PROPERTIES).apply()

    /**
     * Only turns the filter flag off in AppSettingsLocal.
     */
    override fun resetFilters() = appSettingsLocal.setFilterEnabled(false)

    // ── Cards, menu, info sections (per user and server) ────────────────────

    override fun getUnitCardConfiguration(): UnitCardConfigurationDomain =
        appSettingsLocal.getUnitCardConfiguration(getUserId(), ScopeHolder.currentScope) ?: UnitCardConfigurationDomain()

    /**
     * Stored per user id and current scope, so each server and user has its own card.
     */
    override fun saveUnitCardConfiguration(configuration: UnitCardConfigurationDomain) =
        appSettingsLocal.setUnitCardConfiguration(getUserId(), ScopeHolder.currentScope, configuration)

    /**
     * Stored names must match the enum constants, or valueOf throws; with nothing stored the
     * defaults are returned.
     */
    override fun getMonitoringCardSettings(): MonitoringCardSettingsDomain {
        val data = appSettingsLocal.getMonitoringCardSettings(getUserId(), ScopeHolder.currentScope)
            ?: return MonitoringCardSettingsDomain()
        return MonitoringCardSettingsDomain(
            MonitoringCardSettingsDomain.State.valueOf(data.state),
            data.unitsShown,
            data.tabs.map { MonitoringCardSettingsDomain.Tab.valueOf(it) }
        )
    }

    /**
     * Enums are stored by name, the form the getter reads back.
     */
    override fun saveMonitoringCardSettings(settings: MonitoringCardSettingsDomain) =
        appSettingsLocal.setMonitoringCardSettings(
            getUserId(),
            ScopeHolder.currentScope,
            MonitoringCardSettingsData(settings.state.name, settings.unitsShown, settings.tabs.map { it.name })
        )

    /**
     * MONITORING when no tab is stored.
     */
    override fun getMonitoringCardTab(): MonitoringCardSettingsDomain.Tab =
        MonitoringCardSettingsDomain.Tab.valueOf(prefs.getString(MONITORING_TAB, null) ?: MonitoringCardSettingsDomain.Tab.MONITORING.name)

    override fun saveMonitoringCardTab(tab: MonitoringCardSettingsDomain.Tab) =
        prefs.edit().putString(MONITORING_TAB, tab.name).apply()

    override fun getTrackCardConfiguration(): TrackCardConfigurationDomain =
        readJson(TRACK_CARD, TrackCardConfigurationDomain::class.java) ?: TrackCardConfigurationDomain()

    override fun saveTrackCardConfiguration(configuration: TrackCardConfigurationDomain) =
        prefs.edit().putString(TRACK_CARD, gson.toJson(configuration)).apply()

    /**
     * Converts the stored items field by field into domain items, for the current user and scope.
     */
    override fun getNavigationMenu(): List<NavigationMenuItem> =
        appSettingsLocal.getNavigationMenu(getUserId(), ScopeHolder.currentScope)
            .map { NavigationMenuItem(it.id, it.position, it.isVisible, it.isAvailable) }

    override fun saveNavigationMenu(items: List<NavigationMenuItem>) =
        appSettingsLocal.setNavigationMenu(
            getUserId(),
            ScopeHolder.currentScope,
            items.map { NavigationMenuItemData(it.id, it.position, it.isVisible, it.isAvailable) }
        )

    /**
     * Storing null for the current user and scope clears the menu.
     */
    override fun clearNavigationMenu() = appSettingsLocal.setNavigationMenu(getUserId(), ScopeHolder.currentScope, null)

    /**
     * InfoSectionItem.DEFAULTS when nothing is stored.
     */
    override fun getInfoSections(): List<InfoSectionItem> =
        readJson<List<InfoSectionItem>>(INFO_SECTIONS, object : TypeToken<List<InfoSectionItem>>() {}.type) ?: InfoSectionItem.DEFAULTS

    override fun saveInfoSections(items: List<InfoSectionItem>) =
        prefs.edit().putString(INFO_SECTIONS, gson.toJson(items)).apply()

    /**
     * Passes straight through to AppSettingsLocal's unit-detail tabs.
     */
    override fun getPageRange2(): Pair<Int, Int> = appSettingsLocal.unitDetailsTabs

    override fun setPageRange2(tabs: Pair<Int, Int>) = appSettingsLocal.setUnitDetailsTabs(tabs)

    // ── Preferences ─────────────────────────────────────────────────────────

    override fun getLanguage(): String = prefs.getString(LANGUAGE, "") ?: ""

    override fun setLanguage(language: String) = prefs.edit().putString(LANGUAGE, language).apply()

    override fun setUserLocale(locale: String) = prefs.edit().putString(USER_LOCALE, locale).apply()

    /**
     * Sound and notifications read true until turned off.
     */
    override fun isSoundEnabled(): Boolean = prefs.getBoolean(SOUND, true)

    override fun setSoundEnabled(enabled: Boolean) = prefs.edit().putBoolean(SOUND, enabled).apply()

    override fun isNotificationsEnabled(): Boolean = prefs.getBoolean(NOTIFICATIONS, true)

    override fun setNotificationsEnabled(enabled: Boolean) = prefs.edit().putBoolean(NOTIFICATIONS, enabled).apply()

    /**
     * Date and time formats read 0 until set.
     */
    override fun getDateFormat(): Int = prefs.getInt(DATE_FORMAT, 0)

    override fun getTimeFormat(): Int = prefs.getInt(TIME_FORMAT, 0)

    // ── JSON helpers ────────────────────────────────────────────────────────

    private fun <T> readJson(key: String, type: Type): T? =
        prefs.getString(key, null)?.let { gson.fromJson<T>(it, type) }

    /**
     * A mutable copy, so callers can add and remove before writing it back; an empty set when
     * absent.
     */
    private fun readLongSet(key: String): MutableSet<Long> =
        readJson<Set<Long>>(key, object : TypeToken<Set<Long>>() {}.type)?.toMutableSet() ?: mutableSetOf()

    /**
     * Reified so the TypeToken carries the real key and value types to Gson; an empty map when
     * absent.
     */
    private inline fun <reified K, reified V> readMap(key: String): Map<K, V> =
        readJson<Map<K, V>>(key, object : TypeToken<Map<K, V>>() {}.type) ?: emptyMap()

    /**
     * The stored values are found by these strings; renaming one makes its saved value unreadable.
     */
    private companion object {
        const val SERVER_URL = "server_url"
        const val SESSION_ID = "session_id"
        const val TOKEN = "token"
        const val TOKEN_EXPIRES = "token_expires"
        const val USER_ID = "user_id"
        const val USER_NAME = "user_name"
        const val ACCOUNT_ID = "account_id"
        const val ACCOUNTS = "accounts"
        const val BLOCK_SCREEN_MODE = "block_screen_mode"
        const val DARK_MODE = "dark_mode"
        const val DEMO_MODE = "demo_mode"
        const val FIRST_LAUNCH = "first_launch"
        const val LOGOUT_REASON = "logout_reason"
        const val SERVER_TIME_OFFSET = "server_time_offset"
        const val SERVER_TIME_ZONE = "server_time_zone"
        const val LAST_SYNC_TIME = "last_sync_time"
        const val LAST_EVENT_TIME = "last_event_time"
        const val ACCESS_REPORTS = "access_reports"
        const val ACCESS_COMMANDS = "access_commands"
        const val ACCESS_VIDEO = "access_video"
        const val ACCESS_TRACKS = "access_tracks"
        const val SELECTED_UNIT = "selected_unit"
        const val LAST_UNIT = "last_unit"
        const val HIDDEN_UNITS = "hidden_units"
        const val MONITORED_UNITS = "monitored_units"
        const val UNIT_STATES = "unit_states"
        const val UNIT_LIST_MODE = "unit_list_mode"
        const val NEW_UNITS = "new_units"
        const val EDITABLE = "editable"
        const val POLICY_ACCEPTED = "policy_accepted"
        const val MAP_TYPE = "map_type"
        const val MAP_PROVIDER = "map_provider"
        const val ZOOM_LEVEL = "zoom_level"
        const val MAP_PADDING_TOP = "map_padding_top"
        const val MAP_PADDING_BOTTOM = "map_padding_bottom"
        const val TRAFFIC = "traffic"
        const val CLUSTERING = "clustering"
        const val UNIT_NAMES = "unit_names"
        const val TRACKS_VISIBLE = "tracks_visible"
        const val MEASURE_SYSTEM = "measure_system"
        const val VISIBLE_GEOFENCES = "visible_geofences"
        const val GEOFENCE_GROUPS = "geofence_groups"
        const val REPORT_PROPERTIES = "report_properties"
        const val MONITORING_TAB = "monitoring_tab"
        const val TRACK_CARD = "track_card"
        const val INFO_SECTIONS = "info_sections"
        const val LANGUAGE = "language"
        const val USER_LOCALE = "user_locale"
        const val SOUND = "sound"
        const val NOTIFICATIONS = "notifications"
        const val DATE_FORMAT = "date_format"
        const val TIME_FORMAT = "time_format"
    }
}
