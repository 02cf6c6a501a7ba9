/*
 * When AppSettingsRepository reports the device as unchecked, tracks a device-model event plus a
 * "1" part event if the device is rooted, or only a "0" part event if not; afterwards it marks the
 * root check done.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AnalyticsSink
import app.ui.contracts.AppSettingsRepository
import com.jalberix.wialon.domain.entities.AnalyticsEvent

/**
 * Sends the rooted-device analytics events unless the device was already
 * checked, then marks the check as done in [AppSettingsRepository].
 */
class SendRootedDeviceAnalyticsTask(
    private val analyticsRepository: AnalyticsSink,
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {

    /**
     * Set only by setDeviceModel; reading it before then throws
     * UninitializedPropertyAccessException, which can happen only on the rooted, unchecked path.
     */
    private lateinit var deviceModel: String

    override suspend fun execute(): Either<Failure, Unit> {
        if (!appSettingsRepository.isDeviceChecked()) {
            if (appSettingsRepository.isRooted()) {
                analyticsRepository.track(AnalyticsEvent(
                    "rooted_device", "device_model", deviceModel))
                analyticsRepository.track(AnalyticsEvent(
                    "rooted_device_part", "rooted_device_part", "1"))
            } else {
                analyticsRepository.track(AnalyticsEvent(
                    "rooted_device_part", "rooted_device_part", "0"))
            }
        }
        // Runs on every execute, including when the device was already checked.
        appSettingsRepository.markRootChecked()
        return right(Unit)
    }

    fun setDeviceModel(deviceModel: String): SendRootedDeviceAnalyticsTask {
        this.deviceModel = deviceModel
        return this
    }
}
