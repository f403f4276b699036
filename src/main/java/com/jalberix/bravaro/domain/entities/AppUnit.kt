package com.jalberix.bravaro.domain.entities

import com.jalberix.bravaro.domain.entities.video.StreamCamera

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
    /** The types of the unit's commands, the video ones such as "_video_live" among them. */
    val videoCommands: List<String> = emptyList(),
    /** The unit's cameras as its video settings name them; null when not loaded. */
    val cameras: List<StreamCamera>? = null,
    var hasReportTemplates: Boolean = false,
    var hasCommands: Boolean = false
)
