// Stand-in for the tracking server's item services: searches, data flags, unit edits, event
// subscriptions, hardware types, messages, trailers, video settings and the resources' drivers.
// Part of the stand-in server (StandInServer).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

object ItemHandlers {

    const val CLS_UNIT = 2
    const val CLS_UNIT_GROUP = 3
    const val CLS_RESOURCE = 4

    fun registerAll(server: StandInServer) {
        server.register("core/search_items") { call ->
            val spec = call.json.getAsJsonObject("spec") ?: throw ServiceError(ServiceError.INVALID_INPUT)
            val found = search(call, spec.get("itemsType").asString, spec.get("propName")?.asString, spec.get("propValueMask")?.asString)
            val from = call.json.get("from")?.asInt ?: 0
            val to = call.json.get("to")?.asLong ?: 0L
            val page = found.drop(from).take(if (to == 0L) found.size else minOf(to - from + 1, found.size.toLong()).toInt())
            JsonObject().apply {
                addProperty("totalItemsCount", found.size)
                addProperty("indexFrom", from)
                addProperty("indexTo", from + page.size)
                add("items", JsonArray().apply { page.forEach { add(it) } })
            }
        }
        server.register("core/update_data_flags") { call ->
            val session = call.session
            JsonArray().apply {
                call.json.getAsJsonArray("spec")?.forEach { entry ->
                    val spec = entry.asJsonObject
                    if (!spec.has("type")) return@forEach
                    val mode = spec.get("mode")?.asInt ?: 0
                    val items: List<Pair<Long, JsonObject?>> = when (spec.get("type").asString) {
                        "col" -> spec.getAsJsonArray("data").map { id -> id.asLong to itemJson(call.state, id.asLong) }
                        "type" -> search(call, spec.get("data").asString, null, null).map { it.get("id").asLong to it }
                        else -> emptyList()
                    }
                    items.forEach { (id, item) ->
                        if (item != null && item.get("cls").asInt == CLS_UNIT) {
                            if (mode == 2) session.subscribedUnits.remove(id) else session.subscribedUnits.add(id)
                        }
                        add(JsonObject().apply {
                            addProperty("i", id)
                            add("d", if (mode == 2 || item == null) JsonNull.INSTANCE else item)
                        })
                    }
                }
            }
        }
        server.register("events/update_units") { call ->
            val session = call.session
            val units = call.json.getAsJsonArray("units") ?: JsonArray()
            val ids = units.map { if (it.isJsonObject) it.asJsonObject.get("id").asLong else it.asLong }
            if (call.string("mode") == "remove") session.subscribedUnits.removeAll(ids.toSet()) else session.subscribedUnits.addAll(ids)
            CoreHandlers.ok()
        }
        server.register("item/update_name") { call ->
            val unit = unitOf(call)
            unit.name = call.string("name")
            call.state.postUnitEvent(unit.id, "u", JsonObject().apply { addProperty("nm", unit.name) })
            JsonObject().apply { addProperty("nm", unit.name) }
        }
        server.register("unit/update_image") { call ->
            val unit = unitOf(call)
            unit.image = call.string("path")
            JsonObject().apply { addProperty("uri", unit.image) }
        }
        // filterType is never read: filterValue is always taken as type ids, and a missing or
        // empty list gives every type, whereas the tracking server also filters by the other
        // filter types it accepts.
        server.register("core/get_hw_types") { call ->
            call.session
            // filterType "id": the hardware types with the given type ids.
            val ids = call.json.getAsJsonArray("filterValue")?.map { it.asLong } ?: emptyList()
            JsonArray().apply {
                call.state.hwTypes.filter { type -> ids.isEmpty() || type.id in ids }
                    .forEach { add(JsonObject().apply { addProperty("id", it.id); addProperty("name", it.name) }) }
            }
        }
        server.register("messages/load_interval") { call ->
            call.session
            val unitId = call.long("itemId")
            val from = call.long("timeFrom")
            val to = call.long("timeTo")
            val messages = call.state.messages.filter { it.unitId == unitId && it.t in from..to }.sortedBy { it.t }
            JsonObject().apply {
                addProperty("count", messages.size)
                add("messages", JsonArray().apply {
                    messages.forEach { message ->
                        add(JsonObject().apply {
                            addProperty("t", message.t)
                            add("pos", JsonObject().apply {
                                addProperty("y", message.y); addProperty("x", message.x); addProperty("s", message.s)
                            })
                            add("p", message.params)
                        })
                    }
                })
            }
        }
        server.register("resource/get_unit_trailers") { call -> call.session; JsonArray() }
        server.register("events/check_updates") { call ->
            val session = call.session
            JsonObject().apply { session.subscribedUnits.forEach { id -> call.state.unit(id)?.let { add(id.toString(), unitState(it)) } } }
        }
        server.register("report/get_report_data") { call ->
            call.session
            val resource = call.state.resource(call.long("itemId")) ?: throw ServiceError(ServiceError.ACCESS_DENIED)
            val ids = call.json.getAsJsonArray("col")?.map { it.asLong }.orEmpty()
            JsonArray().apply {
                resource.reports.filter { it.get("id").asLong in ids }.forEach { report ->
                    add(JsonObject().apply {
                        addProperty("id", report.get("id").asLong)
                        add("bindings", report.getAsJsonArray("bindings") ?: JsonArray())
                    })
                }
            }
        }
        server.register("unit/get_video_settings") { call ->
            JsonObject().apply { add("settings", unitOf(call).videoSettings?.getAsJsonArray("settings") ?: JsonArray()) }
        }
        server.register("unit/update_video_settings") { call ->
            unitOf(call).videoSettings = JsonObject().apply { add("settings", call.json.getAsJsonArray("settings")) }
            CoreHandlers.ok()
        }
        server.register("resource/get_drivers") { call ->
            call.session
            JsonArray().apply { call.state.resources.flatMap { it.drivers.map { driver -> it to driver } }.forEach { (resource, driver) -> add(driverJson(resource, driver)) } }
        }
        server.register("resource/bind_unit_driver") { call ->
            call.session
            val resource = call.state.resource(call.long("resourceId")) ?: throw ServiceError(ServiceError.ACCESS_DENIED)
            val driver = resource.drivers.find { it.id == call.long("driverId") } ?: throw ServiceError(ServiceError.INVALID_INPUT)
            driver.unitId = call.long("unitId")
            driverJson(resource, driver)
        }
        server.register("account/get_account_data") { call ->
            call.session
            JsonObject().apply {
                addProperty("flags", call.state.account.flags)
                addProperty("daysCounter", call.state.account.daysLeft)
                addProperty("minDaysCounter", call.state.account.minDaysCounter)
            }
        }
    }

    /**
     * The detector states of a unit from its sensors and last parameters: ignition for sensors of
     * type "engine operation", the value of every sensor with its metrics, and the trip state.
     */
    fun unitState(unit: ServerState.Unit): JsonArray {
        val ignition = JsonObject()
        val sensors = JsonObject()
        unit.sensors.entrySet().forEach { (id, element) ->
            val sensor = element.asJsonObject
            val value = unit.parameters.getAsJsonObject(sensor.get("p")?.asString ?: "")?.get("v") ?: return@forEach
            if (sensor.get("t")?.asString == "engine operation") ignition.add(id, JsonObject().apply { add("value", value) })
            sensors.add(id, JsonObject().apply {
                add("value", value)
                add("format", JsonObject().apply { addProperty("value", "${value.asString} ${sensor.get("m")?.asString.orEmpty()}".trim()) })
            })
        }
        val moving = (unit.position?.get("s")?.asInt ?: 0) > 0
        return JsonArray().apply {
            add(JsonObject().apply {
                add("trips", JsonObject().apply {
                    addProperty("state", if (moving) 1 else 0)
                    unit.position?.let { position -> add("from", JsonObject().apply { add("t", position.get("t")) }) }
                })
            })
            add(JsonObject().apply { add("ignition", ignition) })
            add(JsonObject().apply { add("sensors", sensors) })
        }
    }

    private fun unitOf(call: ServiceCall): ServerState.Unit {
        call.session
        return call.state.unit(call.long("itemId")) ?: throw ServiceError(ServiceError.ACCESS_DENIED)
    }

    private fun search(call: ServiceCall, type: String, propName: String?, mask: String?): List<JsonObject> {
        call.session
        val state = call.state
        val all: List<JsonObject> = when (type) {
            "avl_unit" -> state.units.filter {
                when (propName) {
                    "whvm" -> it.videoSettings != null
                    "sys_id" -> mask == "*" || mask == it.id.toString()
                    else -> mask == null || mask == "*" || it.name.contains(mask.trim('*'), ignoreCase = true)
                }
            }.map { unitJson(state, it) }
            "avl_unit_group" -> state.groups.map { groupJson(it) }
            "avl_resource" -> state.resources.map { resourceJson(it) }
            "user" -> state.users.map { CoreHandlers.userJson(it) }
            else -> emptyList()
        }
        return all.sortedBy { it.get("nm")?.asString.orEmpty() }
    }

    fun itemJson(state: ServerState, id: Long): JsonObject? =
        state.unit(id)?.let { unitJson(state, it) } ?: state.group(id)?.let { groupJson(it) }
            ?: state.resource(id)?.let { resourceJson(it) } ?: state.user(id)?.let { CoreHandlers.userJson(it) }

    fun unitJson(state: ServerState, unit: ServerState.Unit): JsonObject = JsonObject().apply {
        addProperty("id", unit.id)
        addProperty("nm", unit.name)
        addProperty("cls", CLS_UNIT)
        addProperty("hw", unit.hardware)
        addProperty("bact", unit.resourceId)
        addProperty("uacl", unit.accessLevel)
        addProperty("ph", unit.phone)
        if (unit.image.isNotEmpty()) addProperty("uri", "/avl_library_image/0/32/${unit.image}")
        unit.position?.let { add("pos", it) }
        add("prms", unit.parameters)
        add("sens", unit.sensors)
        add("flds", unit.customFields)
        add("prp", CoreHandlers.propertiesJson(unit.properties))
        add("cmds", unit.commands)
        unit.videoSettings?.let { add("vp", JsonObject().apply { addProperty("statusFlags", 2) }) }
        state.messages.filter { it.unitId == unit.id }.maxByOrNull { it.t }?.let { last ->
            add("lmsg", JsonObject().apply { addProperty("t", last.t); addProperty("tp", "ud") })
        }
    }

    private fun groupJson(group: ServerState.Group): JsonObject = JsonObject().apply {
        addProperty("id", group.id)
        addProperty("nm", group.name)
        addProperty("cls", CLS_UNIT_GROUP)
        add("u", JsonArray().apply { group.units.forEach { add(it) } })
    }

    private fun resourceJson(resource: ServerState.Resource): JsonObject = JsonObject().apply {
        addProperty("id", resource.id)
        addProperty("nm", resource.name)
        addProperty("cls", CLS_RESOURCE)
        addProperty("uacl", -1)
        add("drvrs", JsonObject().apply { resource.drivers.forEach { add(it.id.toString(), driverJson(resource, it)) } })
        add("zl", JsonObject().apply { resource.zones.forEach { add(it.get("id").asString, it) } })
        add("zg", JsonObject().apply { resource.zoneGroups.forEach { add(it.get("id").asString, it) } })
        add("rep", JsonObject().apply { resource.reports.forEach { add(it.get("id").asString, it) } })
        add("unf", JsonObject().apply { resource.notifications.forEach { add(it.get("id").asString, it) } })
    }

    private fun driverJson(resource: ServerState.Resource, driver: ServerState.Driver): JsonElement = JsonObject().apply {
        addProperty("id", driver.id)
        addProperty("n", driver.name)
        addProperty("bu", driver.unitId)
        addProperty("resourceId", resource.id)
    }
}
