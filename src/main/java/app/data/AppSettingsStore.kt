/*
 * Keeps app-wide flags, per-user prompt counters, prompt and alert timestamps, a version to skip,
 * the last seen version, the language and free-form flags in the "app_settings" SharedPreferences
 * file. Every getter reads a single key with a fixed default, and every setter writes one or two
 * keys through apply(), which updates the in-memory values at once and saves to disk later.
 * Per-user values add ":" and the user id to the base key. Two methods ask the system instead of
 * the file: isRooted checks build tags and file paths, and getAppVersionCode asks the package
 * manager.
 */
package app.data

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.ui.contracts.AppSettingsRepository
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * [AppSettingsRepository] over the app's SharedPreferences.
 */
@Singleton
class AppSettingsStore @Inject constructor(private val context: Context) : AppSettingsRepository {

    /**
     * LegacySettingsStore opens the same "app_settings" file for its needs_migration key, so new
     * key names here must not clash with it.
     */
    private val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /**
     * Defaults to true, so an install that never called saveFlag counts as a first run.
     */
    override fun isFirstRun(): Boolean = prefs.getBoolean(FIRST_RUN, true)

    override fun saveFlag(firstRun: Boolean) = prefs.edit().putBoolean(FIRST_RUN, firstRun).apply()

    /**
     * Per-user key, e.g. "rate_later_count:42" for user 42; reads 0 until setRateLater first
     * raises it.
     */
    override fun getValue(userId: Long): Int = prefs.getInt("$RATE_LATER_COUNT:$userId", 0)

    override fun getUserCounter(userId: Long): Int = prefs.getInt("$SURVEY_LATER_COUNT:$userId", 0)

    override fun store(versionCode: Int) = prefs.edit().putInt(VERSION_CODE_TO_SKIP, versionCode).apply()

    /**
     * -1 stands for no version stored.
     */
    override fun getVersionCodeToSkip(): Int = prefs.getInt(VERSION_CODE_TO_SKIP, -1)

    override fun setEnabledFlag(enabled: Boolean) = prefs.edit().putBoolean(ENABLED_FLAG, enabled).apply()

    override fun getIntSetting(): Boolean = prefs.getBoolean(ENABLED_FLAG, false)

    override fun isDeviceChecked(): Boolean = prefs.getBoolean(ROOT_CHECKED, false)

    /** Looks for an `su` binary where rooted devices keep one. */
    override fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }

    override fun markRootChecked() = prefs.edit().putBoolean(ROOT_CHECKED, true).apply()

    override fun setSettingFlag(neverShowSurvey: Boolean) =
        prefs.edit().putBoolean(NEVER_SHOW_SURVEY, neverShowSurvey).apply()

    override fun setSettingValue(neverShowRate: Boolean) =
        prefs.edit().putBoolean(NEVER_SHOW_RATE, neverShowRate).apply()

    override fun isPremium(): Boolean = prefs.getBoolean(NEVER_SHOW_RATE, false)

    override fun isDismissed(): Boolean = prefs.getBoolean(RATE_DISMISSED, false)

    override fun getInstallTime(): Long = prefs.getLong(INSTALL_TIME, 0L)

    override fun setInstallTime(time: Long) = prefs.edit().putLong(INSTALL_TIME, time).apply()

    override fun getLastPromptTime(): Long = prefs.getLong(LAST_PROMPT_TIME, 0L)

    override fun setLastPromptTime(time: Long) = prefs.edit().putLong(LAST_PROMPT_TIME, time).apply()

    override fun getPromptDeferredTime(): Long = prefs.getLong(PROMPT_DEFERRED_TIME, 0L)

    /**
     * The deferral time goes under one key shared by all users, while the count is per user, e.g.
     * user 42 at 2 becomes 3.
     */
    override fun setRateLater(userId: Long, time: Long) {
        // One editor, so the time and the count are applied together; the count is read before the
        // edit and already reflects any earlier apply().
        prefs.edit()
            .putLong(PROMPT_DEFERRED_TIME, time)
            .putInt("$RATE_LATER_COUNT:$userId", getValue(userId) + 1)
            .apply()
    }

    /**
     * Unlike setRateLater, both the time and the count are kept per user.
     */
    override fun setSurveyLater(userId: Long, time: Long) {
        prefs.edit()
            .putLong("$SURVEY_LATER_TIME:$userId", time)
            .putInt("$SURVEY_LATER_COUNT:$userId", getUserCounter(userId) + 1)
            .apply()
    }

    override fun setExpirationAlertShownTime(time: Long) =
        prefs.edit().putLong(EXPIRATION_ALERT_SHOWN, time).apply()

    override fun getExpirationAlertShownTime(): Long = prefs.getLong(EXPIRATION_ALERT_SHOWN, 0L)

    override fun setLocalExpirationAlertShownTime(time: Long) =
        prefs.edit().putLong(LOCAL_EXPIRATION_ALERT_SHOWN, time).apply()

    override fun getLocalExpirationAlertShownTime(): Long = prefs.getLong(LOCAL_EXPIRATION_ALERT_SHOWN, 0L)

    /**
     * Returns null when the package manager reports the app's own package as not found.
     */
    override fun getAppVersionCode(): Long? = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode exists from API 28 and also carries versionCodeMajor in its upper bits;
        // older releases only offer the int versionCode, widened here.
        if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * contains() separates a value that was never stored (null) from a stored 0.
     */
    override fun getLastSeenVersion(): Long? =
        if (prefs.contains(LAST_SEEN_VERSION)) prefs.getLong(LAST_SEEN_VERSION, 0L) else null

    override fun setLastSeenVersion(versionCode: Long) = prefs.edit().putLong(LAST_SEEN_VERSION, versionCode).apply()

    override fun saveLanguage(language: String) = prefs.edit().putString(LANGUAGE, language).apply()

    override fun getLanguage(): String = prefs.getString(LANGUAGE, "") ?: ""

    /**
     * The "flag:" prefix keeps caller keys apart from the named ones, e.g. key "first_run" becomes
     * "flag:first_run" and leaves FIRST_RUN untouched.
     */
    override fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean("flag:$key", default)

    override fun setBoolean(key: String, value: Boolean) = prefs.edit().putBoolean("flag:$key", value).apply()

    /**
     * Stored key names; renaming one makes values saved under the old name unreadable.
     */
    private companion object {
        const val FIRST_RUN = "first_run"
        const val RATE_LATER_COUNT = "rate_later_count"
        const val SURVEY_LATER_COUNT = "survey_later_count"
        const val SURVEY_LATER_TIME = "survey_later_time"
        const val VERSION_CODE_TO_SKIP = "version_code_to_skip"
        const val ENABLED_FLAG = "enabled_flag"
        const val ROOT_CHECKED = "root_checked"
        const val NEVER_SHOW_SURVEY = "never_show_survey"
        const val NEVER_SHOW_RATE = "never_show_rate"
        const val RATE_DISMISSED = "rate_dismissed"
        const val INSTALL_TIME = "install_time"
        const val LAST_PROMPT_TIME = "last_prompt_time"
        const val PROMPT_DEFERRED_TIME = "prompt_deferred_time"
        const val EXPIRATION_ALERT_SHOWN = "expiration_alert_shown"
        const val LOCAL_EXPIRATION_ALERT_SHOWN = "local_expiration_alert_shown"
        const val LAST_SEEN_VERSION = "last_seen_version"
        const val LANGUAGE = "language"
        val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
    }
}
