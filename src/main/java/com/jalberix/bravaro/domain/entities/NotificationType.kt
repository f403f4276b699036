package com.jalberix.bravaro.domain.entities

/**
 * The kind of a notification template; type is the trigger type the server names it by.
 */
enum class NotificationType(val type: String) {
    GEOFENCES("geozone"),
    SPEED("speed"),
    SPEED_GIS("speed_gis"),
    SOS("alarm"),
    PARAMETER_IN_MESSAGE("msg_param"),
    DIGITAL_INPUT("digital_input"),
    SENSOR_VALUE("sensor_value"),
    OUTAGE("outage"),
    SMS("sms"),
    INTERPOSITION("interposition"),
    ADDRESS("address"),
    MESSAGES_COUNTER("messages_counter"),
    FUEL_FILLING("fuel_filling"),
    FUEL_THEFT("fuel_theft"),
    ROUTE_CONTROL("route_control"),
    DRIVER("driver"),
    TRAILER("trailer"),
    TAG("tag"),
    TAG_ALARM("tag_alarm"),
    SERVICE_INTERVALS("service_intervals");

    companion object {
        /** The type with this trigger type, or null for one the app does not know. */
        fun fromType(type: String?): NotificationType? = values().firstOrNull { it.type == type }
    }
}
