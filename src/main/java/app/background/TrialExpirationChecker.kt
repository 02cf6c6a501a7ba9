/*
 * Decides whether the trial has expired from timestamps kept in AppSettingsRepository, and on some
 * paths records the first timestamp it needs, so a call can write settings as well as read them.
 */
package app.background

import app.ui.contracts.AppSettingsRepository

/**
 * Checks if the trial period has expired or not.
 */
class TrialExpirationChecker(private val appSettings: AppSettingsRepository) {

    /**
     * Returns whether the trial period is expired.
     */
    fun isTrialExpired(): Boolean {
        return when {
            // Premium or dismissed users are never expired, and no timestamps are read or written
            // for them.
            appSettings.isPremium() || appSettings.isDismissed() -> false
            else -> checkTrialExpiration(
                isFirstRun = appSettings.isFirstRun(),
                installTime = appSettings.getInstallTime(),
                lastPromptTime = appSettings.getLastPromptTime(),
                promptDeferredTime = appSettings.getPromptDeferredTime(),
                currentTime = System.currentTimeMillis()
            )
        }
    }

    /**
     * Handles trial period expiration logic
     */
    private fun checkTrialExpiration(
        isFirstRun: Boolean,
        installTime: Long,
        lastPromptTime: Long,
        promptDeferredTime: Long,
        currentTime: Long
    ): Boolean {
        when {

            // On first run only the install time is stored, and the method falls through to return
            // false.
            isFirstRun -> appSettings.setInstallTime(System.currentTimeMillis())

            // A set deferral time is checked before the install time: for example, a deferral 4
            // days ago exceeds the 3-day limit of 259,200,000 ms, so the trial is expired.
            promptDeferredTime != 0L && currentTime - promptDeferredTime > TRIAL_PROMPT_DISPLAY_TIME -> return true

            installTime != 0L && currentTime - installTime > INSTALL_PROMPT_DISPLAY_TIME && promptDeferredTime == 0L -> return true

            installTime == 0L -> when {
                lastPromptTime == 0L -> appSettings.setLastPromptTime(System.currentTimeMillis())

                lastPromptTime != 0L && currentTime - lastPromptTime > TRIAL_PROMPT_DISPLAY_TIME && promptDeferredTime == 0L -> return true
            }
        }
        return false
    }

    companion object {
        private const val TRIAL_PROMPT_DISPLAY_TIME: Long = 1000 * 60 * 60 * 24 * 3     // 3 days
        private const val INSTALL_PROMPT_DISPLAY_TIME: Long = 1000 * 60 * 60 * 24 * 7   // 7 days
    }
}
