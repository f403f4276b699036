// Stand-in for the tracking server's session services: logins, logout, tokens, batches and the
// calls made right after login, and the deletion of the user's messages. Part of the stand-in server (StandInServer).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID

object CoreHandlers {

    const val CLS_USER = 1

    fun registerAll(server: StandInServer) {
        // The token's dur is stored but never checked here, so a token logs in however long ago it
        // was made, unlike the tracking server, whose tokens stop working once their duration has
        // run out.
        server.register("token/login") { call ->
            val token = call.state.tokens.find { it.h == call.string("token") } ?: throw ServiceError(ServiceError.INVALID_LOGIN)
            login(call, token.userId)
        }
        server.register("core/use_auth_hash") { call ->
            val hash = call.state.authHashes.find { it.hash == call.string("authHash") } ?: throw ServiceError(ServiceError.INVALID_LOGIN)
            login(call, hash.userId)
        }
        server.register("core/logout") { call ->
            call.state.sessions.remove(call.session.id)
            ok()
        }
        server.register("token/list") { call ->
            val app = call.json.get("app")?.asString
            JsonArray().apply {
                call.state.tokens.filter { it.userId == call.user.id && (app == null || it.app == app) }.forEach { add(tokenJson(it)) }
            }
        }
        server.register("token/update") { call ->
            when (call.string("callMode")) {
                "create" -> {
                    val token = ServerState.Token(
                        h = UUID.randomUUID().toString().replace("-", ""),
                        userId = call.user.id,
                        app = call.json.get("app")?.asString.orEmpty(),
                        dur = call.json.get("dur")?.asLong ?: 0,
                        items = call.json.getAsJsonArray("items")?.map { it.asLong } ?: emptyList()
                    )
                    call.state.tokens.add(token)
                    tokenJson(token)
                }
                "delete" -> {
                    val hash = call.string("h")
                    call.state.tokens.removeAll { it.h == hash && it.userId == call.user.id }
                    JsonObject().apply { addProperty("h", hash) }
                }
                else -> throw ServiceError(ServiceError.INVALID_INPUT)
            }
        }
        server.register("core/batch") { call ->
            val session = call.sessionId
            JsonArray().apply {
                call.params.asJsonArray.forEach {
                    val entry = it.asJsonObject
                    add(call.server.call(entry.get("svc").asString, entry.get("params") ?: JsonObject(), session))
                }
            }
        }
        server.register("core/set_session_property") { call ->
            call.session.properties[call.string("prop_name")] = call.string("prop_value")
            ok()
        }
        // These three render calls only require a session and ignore every argument: no map layer
        // is drawn or kept, and create_zones_layer just echoes the layer name back, unlike the
        // tracking server, which renders the layer.
        server.register("render/set_locale") { call -> call.session; ok() }
        server.register("render/create_zones_layer") { call -> call.session; JsonObject().apply { addProperty("name", call.string("layerName")) } }
        server.register("render/remove_layer") { call -> call.session; ok() }
        server.register("user/get_locale") { call ->
            call.state.user(call.long("userId"))?.locale ?: JsonObject().apply {
                addProperty("dateTimeFormate", "%Y-%m-%d %H:%M:%S")
                addProperty("firstWeekDay", 1)
            }
        }
        server.register("user/get_dst_time") { call ->
            call.session
            // Daylight saving from the last Sunday of March to the last Sunday of October (UTC
            // 01:00), the four switch times of the asked year as {"<epoch s>": 1 (start) | 0 (end)}.
            val year = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
                .apply { timeInMillis = call.long("timeFrom") * 1000 }.get(java.util.Calendar.YEAR)
            JsonObject().apply {
                addProperty(lastSunday(year - 1, 9).toString(), 0)
                addProperty(lastSunday(year, 2).toString(), 1)
                addProperty(lastSunday(year, 9).toString(), 0)
                addProperty(lastSunday(year + 1, 2).toString(), 1)
            }
        }
        server.register("user/get_keys") { call -> call.session; JsonObject() }
        server.register("user/update_user_notification") { call ->
            val user = call.user.takeIf { it.id == call.long("userId") } ?: throw ServiceError(ServiceError.ACCESS_DENIED)
            if (call.string("callMode") != "delete" || !user.notifications.removeAll { it.get("id").asLong == call.long("id") }) {
                throw ServiceError(ServiceError.INVALID_INPUT)
            }
            ok()
        }
        server.register("item/update_custom_property") { call ->
            val id = call.long("itemId")
            val name = call.string("name")
            val value = call.json.get("value")?.let { if (it.isJsonPrimitive) it.asString else it.toString() }.orEmpty()
            val properties = call.state.unit(id)?.properties ?: call.state.user(id)?.properties ?: throw ServiceError(ServiceError.ACCESS_DENIED)
            properties[name] = value
            call.state.unit(id)?.let { call.state.postUnitEvent(id, "u", JsonObject().apply { add("prp", propertiesJson(properties)) }) }
            JsonObject().apply { addProperty("n", name); addProperty("v", value) }
        }
    }

    private fun login(call: ServiceCall, userId: Long): JsonElement {
        val user = call.state.user(userId) ?: throw ServiceError(ServiceError.INVALID_LOGIN)
        val session = call.state.newSession(user.id)
        return JsonObject().apply {
            addProperty("eid", session.id)
            addProperty("wsdk_version", "1.0")
            addProperty("tm", call.state.now())
            add("user", userJson(user))
            add("features", JsonObject().apply {
                addProperty("unlim", 1)
                add("svcs", JsonObject().apply { addProperty("video", 1) })
            })
            addProperty("base_url", call.server.url)
            addProperty("video_service_url", call.server.url)
            addProperty("gis_sid", "")
            addProperty("gis_geocode", "${call.server.url}/gis_geocode")
            addProperty("gis_render", "${call.server.url}/gis_render")
        }
    }

    fun userJson(user: ServerState.User): JsonObject = JsonObject().apply {
        addProperty("id", user.id)
        addProperty("nm", user.name)
        addProperty("cls", CLS_USER)
        addProperty("bact", user.resourceId)
        addProperty("uacl", user.accessLevel)
        addProperty("fl", user.flags)
        add("prp", propertiesJson(user.properties))
        add("usnf", JsonObject().apply { user.notifications.forEach { add(it.get("id").asString, it) } })
    }

    fun propertiesJson(properties: Map<String, String>): JsonObject =
        JsonObject().apply { properties.forEach { (key, value) -> addProperty(key, value) } }

    private fun tokenJson(token: ServerState.Token): JsonObject = JsonObject().apply {
        addProperty("h", token.h)
        addProperty("app", token.app)
        addProperty("dur", token.dur)
        add("items", JsonArray().apply { token.items.forEach { add(it) } })
    }

    fun ok(): JsonElement = JsonObject()

    private fun lastSunday(year: Int, month: Int): Long {
        val calendar = java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"))
        calendar.clear()
        calendar.set(year, month, 1, 1, 0)
        calendar.set(java.util.Calendar.DAY_OF_MONTH, calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH))
        while (calendar.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.SUNDAY) calendar.add(java.util.Calendar.DAY_OF_MONTH, -1)
        return calendar.timeInMillis / 1000
    }

}
