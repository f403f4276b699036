package com.jalberix.bravaro.data.model

/**
 * An event of a unit's history as loaded from the server: type, interval (s) and its values.
 */
data class Event(
    val type: String,
    val unitId: Long,
    val from: Long,
    val to: Long,
    val values: Map<String, String> = emptyMap()
)
