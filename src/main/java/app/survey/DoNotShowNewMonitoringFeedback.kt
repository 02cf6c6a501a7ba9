package app.survey

import app.ui.contracts.AppSettingsRepository
import javax.inject.Inject

/**
 * Records that the "new monitoring" survey was answered, so it is not asked again.
 */
class DoNotShowNewMonitoringFeedback @Inject constructor(
    private val settings: AppSettingsRepository
) {
    fun disable() {
        settings.setBoolean(ShouldShowNewMonitoringFeedback.NEW_MONITORING_FEEDBACK_DONE, true)
    }
}
