package com.jalberix.bravaro.data.model

/**
 * A unit parameter: name, raw JSON value text and time (s).
 */
data class ParameterData(val name: String, val value: String, val at: Long)
