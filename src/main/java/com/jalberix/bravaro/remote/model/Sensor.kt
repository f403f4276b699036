/*
 * Describes one sensor of a unit as the server lists it, mapping its short JSON keys to readable
 * names; unitId has no JSON key and is set by the caller.
 */
package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

class Sensor {
    @SerializedName("id") var id: Long? = null
    @SerializedName("n") var name: String? = null
    @SerializedName("t") var type: String? = null
    @SerializedName("d") var description: String? = null
    @SerializedName("m") var metrics: String? = null
    @SerializedName("p") var parameter: String? = null
    @SerializedName("c") var config: String? = null
    @SerializedName("vt") var validationType: Int? = null
    @SerializedName("f") var flags: Int? = null
    var unitId: Long? = null
}
