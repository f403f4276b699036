package notifications

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.bravaro.domain.entities.NotificationTemplate
import com.jalberix.bravaro.remote.api.notifications.NotificationApi
import flags.SearchFlags
import remote.batch.BatchRemote
import ui.UrlHelper

/**
 * The notification templates of a resource on the server: read through core/update_data_flags (which
 * templates the resource has) and resource/get_notification_data (their settings), changed through
 * resource/update_notification.
 */
class NotificationTemplateRepository(
    private val api: NotificationApi,
    private val batchRemote: BatchRemote,
    private val urlHelper: UrlHelper
) {

    /**
     * Both calls use the same sid and API URL. The first asks for the resource's data with the
     * notifications flag set.
     */
    fun getTemplates(resourceId: Long, sid: String): List<NotificationTemplate> {
        val spec = JsonObject().apply {
            add("spec", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("type", "col")
                    add("data", JsonArray().apply { add(resourceId) })
                    addProperty("flags", SearchFlags.NOTIFICATIONS.value)
                    addProperty("mode", 1)
                })
            })
        }
        // Gathers template ids from every returned item; a null template list counts as none.
        val ids = api.getDataFlags(resourceId, urlHelper.getApiUrl(), spec.toString(), sid).unwrap()
            .flatMap { it.notificationTemplates.orEmpty() }
            .map { it.id }
        // With no template ids the details call is skipped.
        if (ids.isEmpty()) {
            return emptyList()
        }
        val params = JsonObject().apply {
            addProperty("itemId", resourceId)
            add("col", JsonArray().apply { ids.forEach { add(it) } })
        }
        // Each result gets the resourceId passed in here.
        return api.getNotificationTemplates(urlHelper.getApiUrl(), params.toString(), sid).unwrap()
            .map { it.toDomain(resourceId) }
    }

    /**
     * create and update differ only in callMode; both send every field.
     */
    fun create(template: NotificationTemplate, sid: String) = update(template.toParams(CREATE), sid)

    fun update(template: NotificationTemplate, sid: String) = update(template.toParams(UPDATE), sid)

    /** Switches the template on or off; the server keeps its other settings. */
    fun setEnabled(template: NotificationTemplate, enabled: Boolean, sid: String) {
        val params = JsonObject().apply {
            addProperty("itemId", template.resourceId)
            addProperty("id", template.id)
            addProperty("callMode", ENABLE)
            // enabled true sends e = 1 and false sends e = 0.
            addProperty("e", if (enabled) 1 else 0)
        }
        update(params, sid)
    }

    /** Deletes the templates in one batch of resource/update_notification calls. */
    fun delete(templates: List<NotificationTemplate>, sid: String) {
        val params = templates.map {
            JsonObject().apply {
                addProperty("itemId", it.resourceId)
                addProperty("id", it.id)
                addProperty("callMode", DELETE)
            }
        }
        val batch = batchRemote.executeBatch(urlHelper.getApiUrl(), api.updateNotifications(params), sid).unwrap()
        // Each call's own result is unwrapped as well, not only the batch result.
        batch.getResults().forEach { it.unwrap() }
    }

    /** Registers this app on the user's account as a receiver of notifications. */
    fun registerMobileApp(appName: String, appId: String, device: String, sid: String) {
        val params = JsonObject().apply {
            addProperty("appName", appName)
            addProperty("appId", appId)
            addProperty("device", device)
            addProperty("callMode", CREATE)
        }
        // The response is unwrapped but not returned.
        api.getMobileApp(urlHelper.getApiUrl(), params.toString(), sid).unwrap()
    }

    private fun update(params: JsonObject, sid: String) {
        api.updateNotification(urlHelper.getApiUrl(), params.toString(), sid).unwrap()
    }

    private fun NotificationTemplateDetailed.toDomain(resourceId: Long): NotificationTemplate {
        // A missing flags value counts as 0, which means enabled.
        val templateFlags = flags ?: 0
        // Example: flags 3 has the DISABLED bit (2) set, so isEnabled is false, while flags 1
        // gives true. A missing id becomes 0. The trigger's p value is kept as JSON text so that
        // toParams can parse it back.
        return NotificationTemplate(
            id = id ?: 0,
            resourceId = resourceId,
            name = name.orEmpty(),
            type = trigger?.get("t")?.toString().orEmpty(),
            isEnabled = templateFlags and DISABLED == 0,
            flags = templateFlags,
            unitIds = unitIds.orEmpty(),
            params = trigger?.get("p")?.let { Gson().toJson(it) }.orEmpty(),
            text = text.orEmpty(),
            actions = actions.orEmpty().mapNotNull { it["t"]?.toString() }
        )
    }

    /**
     * Short keys: n is the name, txt the text, fl the flags, un the unit ids, trg the trigger type
     * and params, and act the actions.
     */
    private fun NotificationTemplate.toParams(callMode: String) = JsonObject().apply {
        addProperty("itemId", resourceId)
        addProperty("id", id)
        addProperty("callMode", callMode)
        addProperty("n", name)
        addProperty("txt", text)
        addProperty("fl", flags)
        add("un", JsonArray().apply { unitIds.forEach { add(it) } })
        add("trg", JsonObject().apply {
            addProperty("t", type)
            // Empty params become an empty object. Any other text is parsed as JSON, so it must be
            // valid JSON for the request to be built.
            add("p", if (params.isEmpty()) JsonObject() else JsonParser.parseString(params))
        })
        add("act", JsonArray().apply {
            actions.forEach { action -> add(JsonObject().apply { addProperty("t", action) }) }
        })
    }

    /**
     * The callMode values sent with the update and mobile app calls.
     */
    companion object {
        const val CREATE = "create"
        const val UPDATE = "update"
        const val DELETE = "delete"
        const val ENABLE = "enable"

        /** Flag bit of a disabled template. */
        const val DISABLED = 2
    }
}
