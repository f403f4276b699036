/*
 * Sends analytics events about a rooted device and then resets the settings store. withDeviceModel
 * must be called before execute whenever the model event is sent, since reading the unset lateinit
 * deviceModel throws UninitializedPropertyAccessException. reset runs on every call, after any
 * events.
 */
package app.interactor

import app.repository.AnalyticsRepository
import app.repository.SettingsStore
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import result.AssignmentResult

class SendRootedDeviceAnalytics(private val analyticsRepository: AnalyticsRepository,
                                private val appSettingsRepository: SettingsStore): BaseUseCase<Unit>() {
    private lateinit var deviceModel: String

    fun withDeviceModel(deviceModel: String) = apply {
        this.deviceModel = deviceModel
    }

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        // Nothing is tracked on first launch. Otherwise push enabled sends the model event and a
        // part value of "1"; push disabled sends only a part value of "0".
        if (!appSettingsRepository.isFirstLaunch()) {
            if (appSettingsRepository.isPushEnabled()) {
                analyticsRepository.trackEvent(AnalyticsEvent(
                    "rooted_device",
                    "device_model",
                    deviceModel
                )
                )
                analyticsRepository.trackEvent(AnalyticsEvent(
                    "rooted_device_part",
                    "rooted_device_part",
                    "1"
                )
                )
            } else {
                analyticsRepository.trackEvent(AnalyticsEvent(
                    "rooted_device_part",
                    "rooted_device_part",
                    "0"
                )
                )
            }
        }
        appSettingsRepository.reset()
        return ResultWrapper.success(Unit)
    }
}
