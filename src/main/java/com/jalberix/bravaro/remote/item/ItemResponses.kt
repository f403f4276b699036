package com.jalberix.bravaro.remote.item

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** user/get_locale: the user's date-time format and first day of the week. */
class UserLocaleResponse(
    @SerializedName("dateTimeFormate") val dateTimeFormate: String = "",
    @SerializedName("firstWeekDay") val firstWeekDay: Int = 1
)

/** A daylight saving period: from and to (s). */
data class UserDstResponse(val dstFrom: Long, val dstTo: Long)

/** An entry of the profile type library (file/type_library). */
class ProfileType {
    @SerializedName("id") var key: String? = null
    @SerializedName("n") var name: String? = null
}

/** The detector states of units by unit id; each state is the detectors' array. */
class ItemStatesResponse(val states: Map<Long, JsonArray>?)

/** events/check_updates gives the states of the subscribed units. */
typealias CheckUpdatesResponse = ItemStatesResponse

/** /avl_evts: the server time (s), the item events and the units' states. */
class ItemEventsResponse(val serverTime: Long, val events: List<JsonObject>, val unitsStates: ItemStatesResponse?)
