/*
 * Reads and writes app settings in one private SharedPreferences file. Plain values sit under
 * fixed keys, while per-user objects are stored as Gson JSON under a name built from kind, key and
 * scope, so each user and server keeps its own copy. Writing null removes an entry, and reading a
 * missing one gives null, or an empty list for the menu. Every write uses apply, so it is saved
 * asynchronously.
 */
package appsettings

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.NavigationMenuItemData
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Settings kept on the device per user and server ([key], [scope]): the unit card, the monitoring
 * card and the navigation menu; plus the unit-details tabs and the last visit time.
 */
@Singleton
class AppSettingsLocal @Inject constructor(context: Context) {

    private val prefs = context.getSharedPreferences("app_settings_local", Context.MODE_PRIVATE)
    private val gson = Gson()

    /** The selected unit-details tab and its hold index. */
    val unitDetailsTabs: Pair<Int, Int>
        get() = Pair(prefs.getInt(UNIT_DETAILS_TAB, 0), prefs.getInt(UNIT_DETAILS_HOLD_INDEX, 1))

    /**
     * Both values go in one edit; until first set, reads give tab 0 and hold index 1.
     */
    fun setUnitDetailsTabs(tabs: Pair<Int, Int>) {
        prefs.edit().putInt(UNIT_DETAILS_TAB, tabs.first).putInt(UNIT_DETAILS_HOLD_INDEX, tabs.second).apply()
    }

    /**
     * 0 until setLastVisitTime is first called.
     */
    val lastVisitTime: Long
        get() = prefs.getLong(LAST_VISIT_TIME, 0L)

    fun setLastVisitTime(time: Long) {
        prefs.edit().putLong(LAST_VISIT_TIME, time).apply()
    }

    /** Whether the unit list filter is on. */
    val filterEnabled: Boolean
        get() = prefs.getBoolean(FILTER_ENABLED, false)

    fun setFilterEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(FILTER_ENABLED, enabled).apply()
    }

    /**
     * Null when nothing is stored under this key and scope.
     */
    fun getUnitCardConfiguration(key: Long, scope: String): UnitCardConfigurationDomain? =
        read(UNIT_CARD, key, scope, UnitCardConfigurationDomain::class.java)

    fun setUnitCardConfiguration(key: Long, scope: String, configuration: UnitCardConfigurationDomain?) =
        write(UNIT_CARD, key, scope, configuration)

    fun getMonitoringCardSettings(key: Long, scope: String): MonitoringCardSettingsData? =
        read(MONITORING_CARD, key, scope, MonitoringCardSettingsData::class.java)

    fun setMonitoringCardSettings(key: Long, scope: String, settings: MonitoringCardSettingsData?) =
        write(MONITORING_CARD, key, scope, settings)

    /**
     * Parsed with a TypeToken so Gson builds NavigationMenuItemData items rather than plain maps;
     * unlike read, a missing entry gives an empty list.
     */
    fun getNavigationMenu(key: Long, scope: String): List<NavigationMenuItemData> {
        val json = prefs.getString(name(NAVIGATION_MENU, key, scope), null) ?: return emptyList()
        return gson.fromJson(json, object : TypeToken<List<NavigationMenuItemData>>() {}.type)
    }

    fun setNavigationMenu(key: Long, scope: String, items: List<NavigationMenuItemData>?) =
        write(NAVIGATION_MENU, key, scope, items)

    private fun <T> read(kind: String, key: Long, scope: String, type: Class<T>): T? =
        prefs.getString(name(kind, key, scope), null)?.let { gson.fromJson(it, type) }

    /**
     * A null value removes the entry, so a later read finds nothing.
     */
    private fun write(kind: String, key: Long, scope: String, value: Any?) {
        val editor = prefs.edit()
        if (value == null) editor.remove(name(kind, key, scope)) else editor.putString(name(kind, key, scope), gson.toJson(value))
        editor.apply()
    }

    /**
     * For example kind unit_card, key 42 and scope s give "unit_card:42:s".
     */
    private fun name(kind: String, key: Long, scope: String) = "$kind:$key:$scope"

    /**
     * These are stored preference keys: renaming one leaves values saved under the old name
     * unread.
     */
    private companion object {
        const val UNIT_DETAILS_TAB = "unit_details_tab"
        const val UNIT_DETAILS_HOLD_INDEX = "unit_details_hold_index"
        const val LAST_VISIT_TIME = "last_visit_time"
        const val FILTER_ENABLED = "filter_enabled"
        const val UNIT_CARD = "unit_card"
        const val MONITORING_CARD = "monitoring_card"
        const val NAVIGATION_MENU = "navigation_menu"
    }
}
