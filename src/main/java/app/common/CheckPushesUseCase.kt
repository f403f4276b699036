package app.common

import app.repository.SessionRepository
import core.BaseUseCase
import core.Resource
import notifications.NotificationTemplateRepository
import notifications.serverCall
import result.AssignmentResult

/**
 * Makes sure this app on this device is registered on the user's account as a receiver of
 * notifications (user/update_mobile_app).
 */
class CheckPushesUseCase(
    private val session: SessionRepository,
    private val repository: NotificationTemplateRepository
) : BaseUseCase<Unit>() {

    private var appName = ""
    private var appId = ""
    private var device = ""

    fun execute(currentAppName: String, currentAppId: String, currentDevice: String) = apply {
        appName = currentAppName
        appId = currentAppId
        device = currentDevice
    }

    override suspend fun execute(): Resource<AssignmentResult, Unit> =
        serverCall(session) { sid -> repository.registerMobileApp(appName, appId, device, sid) }
}
