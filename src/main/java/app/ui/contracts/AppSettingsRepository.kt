package app.ui.contracts

/**
 * App settings kept on the device: first run, the rate and survey prompts, the root check, the
 * version codes and the language.
 */
interface AppSettingsRepository {
    fun isFirstRun(): Boolean
    /** Stores the first-run flag. */
    fun saveFlag(firstRun: Boolean)
    /** How many times [userId] chose "rate later". */
    fun getValue(userId: Long): Int
    /** How many times [userId] chose "survey later". */
    fun getUserCounter(userId: Long): Int
    /** Stores the version code whose update prompt is skipped. */
    fun store(versionCode: Int)
    fun getVersionCodeToSkip(): Int
    fun setEnabledFlag(enabled: Boolean)
    fun getIntSetting(): Boolean
    fun isDeviceChecked(): Boolean
    fun isRooted(): Boolean
    fun markRootChecked()
    /** "Never show the survey". */
    fun setSettingFlag(neverShowSurvey: Boolean)
    /** "Never show the rate dialog". */
    fun setSettingValue(neverShowRate: Boolean)
    /** True when the rate dialog is never to be shown. */
    fun isPremium(): Boolean
    fun isDismissed(): Boolean
    fun getInstallTime(): Long
    fun setInstallTime(time: Long)
    fun getLastPromptTime(): Long
    fun setLastPromptTime(time: Long)
    fun getPromptDeferredTime(): Long
    /** Stores the "rate later" time for [userId] and counts it. */
    fun setRateLater(userId: Long, time: Long)
    /** Stores the "survey later" time for [userId] and counts it. */
    fun setSurveyLater(userId: Long, time: Long)
    fun setExpirationAlertShownTime(time: Long)
    fun getExpirationAlertShownTime(): Long
    /** When the server-licence banner was last shown (its own date, apart from the account popup's). */
    fun setLocalExpirationAlertShownTime(time: Long)
    fun getLocalExpirationAlertShownTime(): Long
    fun getAppVersionCode(): Long?
    fun getLastSeenVersion(): Long?
    fun setLastSeenVersion(versionCode: Long)
    fun saveLanguage(language: String)
    fun getLanguage(): String
    /** A plain flag kept under [key]. */
    fun getBoolean(key: String, default: Boolean): Boolean
    fun setBoolean(key: String, value: Boolean)
}
