/*
 * Hands an integer setting straight to the settings repository for storage, unchanged.
 */
package app.background

import app.ui.contracts.AppSettingsRepository

class AppSettingsWriter(private val appSettingsRepository: AppSettingsRepository) {

    fun setValue(value: Int) {
        appSettingsRepository.store(value)
    }
}
