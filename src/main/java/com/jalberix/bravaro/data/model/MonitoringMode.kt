package com.jalberix.bravaro.data.model

/**
 * How the monitored set is chosen; mode is the value stored in the m_mm2 custom property.
 */
enum class MonitoringMode(val mode: String) {
    MANUAL("manual"),
    ALL("all"),
    WEB("web");

    companion object {
        fun fromMode(mode: String?): MonitoringMode = values().firstOrNull { it.mode == mode } ?: MANUAL
    }
}
