package geofence

import app.notification.NotificationFlow
import com.google.gson.JsonPrimitive
import geofence.GeoFenceUiModel.GeoFenceItem
import notifications.type.NotificationEditorDependencies
import notifications.type.NotificationEditorViewModel
import java.io.Serializable

/** What the geofence screens show of a geofence or a geofence group. */
sealed class GeoFenceUiModel : Serializable {
    data class GeoFenceItem(val id: Long, val name: String, val isGroup: Boolean = false) : GeoFenceUiModel()
}

/**
 * The editor of a geofence notification: name, units, event registration and the geofences and
 * geofence groups it watches.
 */
class GeoFenceViewModel(dependencies: NotificationEditorDependencies) : NotificationEditorViewModel(dependencies) {

    override fun initUiState(isNew: Boolean, notificationTemplate: NotificationFlow) {
        super.initUiState(isNew, notificationTemplate)
        updateState { it.copy(geoFences = selectedGeoFences(notificationTemplate)) }
    }

    fun setSelectedGeoFences(geoFences: List<GeoFenceItem>) {
        notificationTemplate?.let { template ->
            template.putParam(NotificationFlow.PARAM_GEOFENCE_IDS, idsOf(geoFences.filter { !it.isGroup }))
            template.putParam(NotificationFlow.PARAM_GEOFENCE_GROUP_IDS, idsOf(geoFences.filter { it.isGroup }))
        }
        updateState { it.copy(geoFences = geoFences) }
    }

    private fun idsOf(items: List<GeoFenceItem>) = JsonPrimitive(items.joinToString(",") { it.id.toString() })
}

/** The geofences and groups the template watches, by id (their names are not in the template). */
fun selectedGeoFences(template: NotificationFlow): List<GeoFenceItem> {
    val params = template.paramsJson
    fun ids(key: String) = params.get(key)?.asString.orEmpty().split(",").filter { it.isNotBlank() }.map { it.trim().toLong() }
    return ids(NotificationFlow.PARAM_GEOFENCE_IDS).map { GeoFenceItem(it, "") } +
        ids(NotificationFlow.PARAM_GEOFENCE_GROUP_IDS).map { GeoFenceItem(it, "", isGroup = true) }
}
