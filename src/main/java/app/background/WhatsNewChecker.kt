package app.background

import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.StringListProvider

/**
 * Decides whether to show the "what's new" dialog.
 */
class WhatsNewChecker(
    private val appSettings: AppSettingsRepository,
    private val whatNewRepo: StringListProvider
) {

    /** @return True when the "what's new" dialog should be shown */
    fun shouldShowWhatsNew(): Boolean {
        val isFirstRun = appSettings.isFirstRun()
        val currentVersionCode = appSettings.getAppVersionCode()
        val lastSeenVersionCode = appSettings.getLastSeenVersion()
        // A never-stored version becomes Int.MIN_VALUE, so it cannot equal a real version code.
        val notNullLastSeenVersionCode = lastSeenVersionCode ?: Int.MIN_VALUE.toLong()
        val whatsNewDataExists = whatNewRepo.getStrings()
        // getAppVersionCode must not return null. Codes of 2767 or above never show the dialog.
        val isOldVersion = currentVersionCode!! >= 2767L
        // Remembers the current version, so the dialog is shown once per version.
        appSettings.setLastSeenVersion(currentVersionCode)

        return !isFirstRun && currentVersionCode != notNullLastSeenVersionCode
                && !isOldVersion && !whatsNewDataExists.isNullOrEmpty()
    }
}
