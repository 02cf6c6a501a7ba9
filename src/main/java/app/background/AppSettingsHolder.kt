package app.background

import app.ui.contracts.AppSettingsRepository

/**
 * Holds a reference to the [AppSettingsRepository].
 */
class AppSettingsHolder(private val appSettings: AppSettingsRepository) {

    /**
     * The companion object declares no members in this class.
     */
    companion object
}
