package flags

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Data flags of units in searches and data-flag updates. */
enum class UnitFlags(val value: Long) {
    BASE(0x1),
    CUSTOM_PROPERTIES(0x8),
    IMAGE(0x10),
    ALL_FIELDS(0x7FFFFFFF)
}

/** Extra data flags of item searches. */
enum class SearchFlags(val value: Long) {
    BASE(0x1),
    NOTIFICATIONS(0x800),
    SENSORS(0x1000)
}

/** Data flags of the last message. */
enum class MessageFlags(val value: Long) {
    MESSAGE_PARAMS(0x400100)
}

/** Message filters of messages/load_interval. */
enum class MessageFilter(val value: Long) {
    ALL_MESSAGES(0)
}

/**
 * The data flags the app subscribes items with, and the core/update_data_flags specs built from
 * them. In a spec entry mode 1 adds the flags to the items and mode 2 removes them.
 */
object DataFlags {

    private const val MODE_ADD = 1
    private const val MODE_REMOVE = 2

    fun unitFlags(): Long = UnitFlags.ALL_FIELDS.value

    fun monitoringFlags(): Long = UnitFlags.BASE.value or UnitFlags.IMAGE.value or MessageFlags.MESSAGE_PARAMS.value

    fun userDataFlags(): Long = UnitFlags.BASE.value or UnitFlags.CUSTOM_PROPERTIES.value

    fun resourceDataFlags(): Long = UnitFlags.ALL_FIELDS.value

    private fun groupFlags(): Long = UnitFlags.BASE.value or UnitFlags.IMAGE.value

    /**
     * Every unit the session's user sees, with the unit flags. The server picks the units by the
     * session, so the user and resource ids add nothing to the spec.
     */
    @Suppress("UNUSED_PARAMETER")
    fun itemsByTypeSpec(userId: Long, resourceId: Long?): JsonElement = JsonArray().apply {
        add(JsonObject().apply {
            addProperty("type", "type")
            addProperty("data", "avl_unit")
            addProperty("flags", unitFlags())
            addProperty("mode", MODE_ADD)
            addProperty("max_items", -1)
        })
    }

    /**
     * One spec entry per non-empty list: units to add and to remove, unit groups to add and to
     * remove.
     */
    fun buildSpec(addUnits: List<Long>?, removeUnits: List<Long>?, addGroups: List<Long>?, removeGroups: List<Long>?): JsonArray =
        JsonArray().apply {
            entry(addUnits, unitFlags(), MODE_ADD)?.let { add(it) }
            entry(removeUnits, unitFlags(), MODE_REMOVE)?.let { add(it) }
            entry(addGroups, groupFlags(), MODE_ADD)?.let { add(it) }
            entry(removeGroups, groupFlags(), MODE_REMOVE)?.let { add(it) }
        }

    private fun entry(ids: List<Long>?, flags: Long, mode: Int): JsonObject? {
        if (ids.isNullOrEmpty()) return null
        return JsonObject().apply {
            addProperty("type", "col")
            add("data", JsonArray().apply { ids.forEach { add(it) } })
            addProperty("flags", flags)
            addProperty("mode", mode)
            addProperty("max_items", -1)
        }
    }
}
