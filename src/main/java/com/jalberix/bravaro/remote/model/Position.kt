/*
 * Decodes a unit's position from single-letter JSON keys. Every field has a zero default, and time
 * is the only mutable field.
 */
package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

data class Position(
    @SerializedName("y") val latitude: Double = 0.0,
    @SerializedName("x") val longitude: Double = 0.0,
    @SerializedName("t") var time: Long = 0,
    @SerializedName("s") val speed: Int = 0,
    @SerializedName("c") val course: Int = 0,
    @SerializedName("z") val altitude: Double = 0.0,
    @SerializedName("sc") val satellites: Int = 0,
    @SerializedName("f") val flag: Int = 0
)
