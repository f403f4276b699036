package com.jalberix.bravaro.local.parameters

/** A parameter of a unit's last message (parameters table): raw JSON value and time (s). */
data class ParameterEntity(val unitId: Long, val name: String, val value: String, val at: Long)
