package com.jalberix.bravaro.data.repository.notification

import com.google.gson.annotations.SerializedName

/** A notification template of a resource. */
data class NotificationData(val id: Long, val resourceId: Long, val name: String, val text: String, val isEnabled: Boolean, val unitIds: List<Long>)

/** A notification template with its full settings, from resource/get_notification_data. */
class NotificationTemplateDetailed {
    @SerializedName("id") var id: Long? = null
    @SerializedName("n") var name: String? = null
    @SerializedName("txt") var text: String? = null
    @SerializedName("fl") var flags: Int? = null
    @SerializedName("un") var unitIds: List<Long>? = null
    @SerializedName("trg") var trigger: Map<String, Any>? = null
    @SerializedName("act") var actions: List<Map<String, Any>>? = null
}
