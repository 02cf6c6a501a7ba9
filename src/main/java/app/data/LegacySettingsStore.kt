/*
 * Reads the settings kept in the "settings" SharedPreferences file and tracks in "app_settings"
 * whether they still need migrating; once clearOldData has emptied the old file, isMigrationNeeded
 * is false whatever the flag says.
 */
package app.data

import android.content.Context
import app.ui.contracts.MigrationRepository
import javax.inject.Inject

/**
 * The settings an older version of the app kept (SharedPreferences "settings"), read once by the
 * migration.
 */
class LegacySettingsStore @Inject constructor(context: Context) : MigrationRepository {

    private val old = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val state = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /**
     * True only while the flag is unset or true and the old file holds at least one key.
     */
    override fun isMigrationNeeded(): Boolean = state.getBoolean(NEEDS_MIGRATION, true) && old.all.isNotEmpty()

    override fun setNeedsMigration(needed: Boolean) = state.edit().putBoolean(NEEDS_MIGRATION, needed).apply()

    override fun getStreamQuality(): Int = old.getInt("stream_quality", 0)

    override fun getChannel(): Int = old.getInt("channel", 0)

    override fun getLanguage(): String = old.getString("language", "") ?: ""

    override fun clearOldData() = old.edit().clear().apply()

    private companion object {
        const val NEEDS_MIGRATION = "needs_migration"
    }
}
