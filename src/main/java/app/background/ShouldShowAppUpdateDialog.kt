package app.background

import app.ui.contracts.AppSettingsRepository
import javax.inject.Inject

/**
 * Whether to offer the update to [execute]'s version code: it must be newer than the installed
 * version and not the one the user chose to skip.
 */
class ShouldShowAppUpdateDialog @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) {

    fun execute(versionCode: Int): Boolean {
        val installed = appSettingsRepository.getAppVersionCode() ?: return false
        return versionCode > installed && versionCode != appSettingsRepository.getVersionCodeToSkip()
    }
}
