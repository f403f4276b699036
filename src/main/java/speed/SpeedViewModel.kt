/*
 * Extends the shared notification editor with a speed limit, which is read from and written to the
 * template's params JSON.
 */
package speed

import app.notification.NotificationFlow
import com.google.gson.JsonPrimitive
import notifications.type.NotificationEditorDependencies
import notifications.type.NotificationEditorViewModel

/**
 * The editor of a speed notification: name, units, event registration and the speed limit.
 */
class SpeedViewModel(dependencies: NotificationEditorDependencies) : NotificationEditorViewModel(dependencies) {

    override fun initUiState(isNew: Boolean, notificationTemplate: NotificationFlow) {
        super.initUiState(isNew, notificationTemplate)
        val params = notificationTemplate.paramsJson
        // A template without the max-speed param starts at 0.
        val maxSpeed = if (params.has(NotificationFlow.PARAM_MAX_SPEED)) params.get(NotificationFlow.PARAM_MAX_SPEED).asInt else 0
        updateState { it.copy(maxSpeed = maxSpeed) }
    }

    fun setMaxSpeed(maxSpeed: Int) {
        // The param is written into the template first so the saved value matches the UI state;
        // without a template only the state changes.
        notificationTemplate?.putParam(NotificationFlow.PARAM_MAX_SPEED, JsonPrimitive(maxSpeed))
        updateState { it.copy(maxSpeed = maxSpeed) }
    }
}
