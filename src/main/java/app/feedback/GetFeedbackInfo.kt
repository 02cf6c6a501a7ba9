/*
 * Builds FeedbackInfo from the app settings' version code, the device's Build manufacturer, model
 * and OS release, and the session's user name and server URL. It always returns a right value,
 * because each missing optional value is replaced by an empty string.
 */
package app.feedback

import android.os.Build
import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * Collects the [FeedbackInfo] of this app, device and session.
 */
class GetFeedbackInfo @Inject constructor(
    private val settings: AppSettingsRepository,
    private val sessionRepository: UnitCardView
) : UseCase<FeedbackInfo>() {

    /**
     * A missing version code or OS release becomes "", so a FeedbackInfo is produced even without
     * them.
     */
    override suspend fun execute(): Either<Failure, FeedbackInfo> = right(
        FeedbackInfo(
            appVersion = settings.getAppVersionCode()?.toString() ?: "",
            device = "${Build.MANUFACTURER} ${Build.MODEL}",
            osVersion = Build.VERSION.RELEASE ?: "",
            userName = sessionRepository.getUser().name,
            serverUrl = sessionRepository.getServerUrl()
        )
    )
}
