/*
 * Small pieces of an item reply: mobile app entries, named profile values, video status flags, and
 * a last message's time and type, most of them read from short JSON keys.
 */
package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

class MobileAppModel(val id: Long?)

class ProfileField {
    @SerializedName("id") var id: Long? = null
    @SerializedName("n") var name: String? = null
    @SerializedName("v") var value: String? = null
}

class VideoParams {
    @SerializedName("statusFlags") var statusFlags: Int? = null
}

class MessageModel {
    @SerializedName("t") var time: Long? = null
    @SerializedName("tp") var type: String? = null
}
