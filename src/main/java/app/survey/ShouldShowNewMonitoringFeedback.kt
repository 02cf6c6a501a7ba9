package app.survey

import app.ui.contracts.AppSettingsRepository
import javax.inject.Inject

/**
 * Whether the "new monitoring" survey is still to be asked: until the user has answered it once.
 */
class ShouldShowNewMonitoringFeedback @Inject constructor(
    private val settings: AppSettingsRepository
) {
    fun shouldShow(): Boolean = !settings.getBoolean(NEW_MONITORING_FEEDBACK_DONE, false)

    internal companion object {
        const val NEW_MONITORING_FEEDBACK_DONE = "new_monitoring_feedback_done"
    }
}
