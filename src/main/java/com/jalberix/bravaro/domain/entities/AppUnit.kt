package com.jalberix.bravaro.domain.entities

/**
 * A unit (a tracked vehicle or object) as the screens show it.
 */
data class AppUnit(
    val id: Long,
    val name: String = "",
    val iconUrl: String? = null,
    val hardware: Long? = null,
    val userAccessLevel: Long? = null,
    val position: Position? = null,
    val messageTime: Long? = null,
    val phone: String? = null,
    val groupIds: List<Long> = emptyList(),
    val drivers: List<Driver> = emptyList(),
    val customFields: Map<String, String> = emptyMap(),
    val isVisible: Boolean = true,
    var hasReportTemplates: Boolean = false,
    var hasCommands: Boolean = false
)
