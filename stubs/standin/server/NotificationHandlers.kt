// Stand-in for the tracking server's notification services: the resources' notification templates
// (resource/get_notification_data, resource/update_notification) and the registration of the app as
// a receiver of notifications (user/update_mobile_app, in LoginPageHandlers). Part of the stand-in server (StandInServer).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

object NotificationHandlers {

    /** Flag bit of a disabled template. */
    const val DISABLED = 2

    private val TEMPLATE_FIELDS = listOf("n", "txt", "fl", "un", "trg", "act")

    fun registerAll(server: StandInServer) {
        server.register("resource/get_notification_data") { call ->
            val ids = call.json.getAsJsonArray("col")?.map { it.asLong }.orEmpty()
            JsonArray().apply {
                resourceOf(call).notifications.filter { ids.isEmpty() || it.get("id").asLong in ids }.forEach { add(it) }
            }
        }
        server.register("resource/update_notification") { call ->
            val templates = resourceOf(call).notifications
            when (call.string("callMode")) {
                "create" -> {
                    val template = JsonObject().apply { addProperty("id", (templates.maxOfOrNull { it.get("id").asLong } ?: 0) + 1) }
                    copyFields(call.json, template)
                    templates.add(template)
                    reply(template)
                }
                "update" -> reply(templateOf(call, templates).also { copyFields(call.json, it) })
                "enable" -> {
                    val template = templateOf(call, templates)
                    val flags = template.get("fl")?.asInt ?: 0
                    template.addProperty("fl", if (call.long("e") == 1L) flags and DISABLED.inv() else flags or DISABLED)
                    reply(template)
                }
                "delete" -> {
                    templates.remove(templateOf(call, templates))
                    JsonArray().apply { add(call.long("id")); add(JsonNull.INSTANCE) }
                }
                else -> throw ServiceError(ServiceError.INVALID_INPUT)
            }
        }
    }

    private fun resourceOf(call: ServiceCall): ServerState.Resource {
        call.session
        return call.state.resource(call.long("itemId")) ?: throw ServiceError(ServiceError.ACCESS_DENIED)
    }

    private fun templateOf(call: ServiceCall, templates: List<JsonObject>): JsonObject =
        templates.firstOrNull { it.get("id").asLong == call.long("id") } ?: throw ServiceError(ServiceError.INVALID_INPUT)

    private fun copyFields(from: JsonObject, to: JsonObject) {
        TEMPLATE_FIELDS.forEach { field -> from.get(field)?.let { to.add(field, it.deepCopy()) } }
    }

    private fun reply(template: JsonObject): JsonElement = JsonArray().apply {
        add(template.get("id"))
        add(template)
    }
}
