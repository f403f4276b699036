/*
 * Keeps the watched parameter in two places, the template's params JSON under
 * NotificationFlow.PARAM_NAME and the state's param field, reading it when editing starts and
 * writing both when a parameter is picked.
 */
package paraminmessage

import app.notification.NotificationFlow
import com.google.gson.JsonPrimitive
import notifications.type.NotificationEditorDependencies
import notifications.type.NotificationEditorViewModel

/**
 * The editor of a parameter-in-message notification: name, units, event registration and the
 * parameter it watches.
 */
class ParamInMessageViewModel(dependencies: NotificationEditorDependencies) : NotificationEditorViewModel(dependencies) {

    override fun initUiState(isNew: Boolean, notificationTemplate: NotificationFlow) {
        super.initUiState(isNew, notificationTemplate)
        // Runs after the shared init so the base state is in place first; a missing parameter
        // gives "".
        updateState { it.copy(param = notificationTemplate.paramsJson.get(NotificationFlow.PARAM_NAME)?.asString.orEmpty()) }
    }

    fun setSelectedParam(param: String) {
        // With no template set, only the shown state changes.
        notificationTemplate?.putParam(NotificationFlow.PARAM_NAME, JsonPrimitive(param))
        updateState { it.copy(param = param) }
    }
}
