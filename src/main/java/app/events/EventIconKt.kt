/*
 * Maps unit events and trigger types to marker bitmaps, icon drawables and title strings.
 * eventMarker first checks the raw event type id. Registered and total-registered events go to
 * triggerMarker by their trigger string; other events go by EventType. Both paths turn the chosen
 * drawable id into a Bitmap through PlaybackController.getDrawable. The TriggerType extensions
 * give the filled or outlined registration icon and the title. Every fuel-filling branch reads
 * AppConfig.isChargingFilling() at call time, so the charge variant follows the current config.
 */
package app.events

import android.content.Context
import android.graphics.Bitmap
import app.config.AppConfig
import util.ImageSizing as PlaybackController
import com.jalberix.bravaro.data.model.TriggerType
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.poweriotsolutions.powernav.R
import app.model.EventType

/**
 * For example, a PARKING event yields the marker_parking bitmap. A registered event whose trigger
 * string equals AVL_TRIGGER_SMS.value yields the ic_pin_sms bitmap.
 */
fun eventMarker(context: Context, e: UnitEvent): Bitmap =
    if (e.type == EventType.REGISTERED_EVENT.id || e.type == EventType.TOTAL_REGISTERED_EVENT.id) {
        triggerMarker(context, e.triggerType)
    } else {
        // TRIP and TOTAL share the trip-start marker. Any other result of EventType.fromId yields
        // 0, which is passed to getDrawable unchanged.
        val res = when (EventType.fromId(e.type)) {
            EventType.PARKING -> R.drawable.marker_parking
            EventType.FUELING -> R.drawable.marker_fueling
            EventType.CHARGING -> R.drawable.marker_charging
            EventType.THEFT -> R.drawable.marker_theft
            EventType.SPEEDING -> R.drawable.ic_speed_max
            EventType.TRIP, EventType.TOTAL -> R.drawable.marker_trip_start
            EventType.IGNITION -> R.drawable.marker_ignition
            EventType.NOTIFICATION -> R.drawable.marker_notification
            else -> 0
        }
        PlaybackController.getDrawable(context, res)
    }

/**
 * Matches the raw trigger string against each TriggerType value. A null or unrecognised string
 * falls through to the general event pin rather than failing.
 */
fun triggerMarker(context: Context, s: String?): Bitmap {
    val res = when (s) {
        TriggerType.AVL_TRIGGER_DRIVER.value -> R.drawable.ic_pin_driver
        TriggerType.AVL_TRIGGER_TRAILER.value -> R.drawable.ic_pin_trailer
        // Both speed triggers share one pin, and the idling and downtime triggers below share one
        // as well.
        TriggerType.AVL_TRIGGER_SPEED.value, TriggerType.AVL_TRIGGER_SPEED_GIS.value -> R.drawable.ic_pin_speed
        TriggerType.AVL_TRIGGER_GEOZONE.value -> R.drawable.ic_pin_geozone
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT.value -> R.drawable.ic_pin_digital_input
        TriggerType.AVL_TRIGGER_SENSOR_VALUE.value -> R.drawable.ic_pin_sensor
        TriggerType.AVL_TRIGGER_MSG_PARAM.value -> R.drawable.ic_pin_settings_message
        TriggerType.AVL_TRIGGER_OUTAGE.value -> R.drawable.ic_pin_no_connect
        TriggerType.AVL_TRIGGER_ALARM.value -> R.drawable.ic_pin_sos
        TriggerType.AVL_TRIGGER_TAG.value -> R.drawable.ic_pin_passengers
        TriggerType.AVL_TRIGGER_TAG_ALARM.value -> R.drawable.ic_pin_tag_alarm
        TriggerType.AVL_TRIGGER_SMS.value -> R.drawable.ic_pin_sms
        TriggerType.AVL_TRIGGER_INTERPOSITION.value -> R.drawable.ic_pin_interposition
        TriggerType.AVL_TRIGGER_IDLING.value, TriggerType.AVL_TRIGGER_DOWNTIME.value -> R.drawable.ic_pin_idling
        TriggerType.AVL_TRIGGER_FUEL_THEFT.value -> R.drawable.ic_pin_theft
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL.value -> R.drawable.ic_pin_map
        TriggerType.AVL_TRIGGER_ADDRESS.value -> R.drawable.ic_pin_address
        // With charging filling enabled, this yields ic_pin_fuel_charged; otherwise it yields
        // ic_pin_fuel.
        TriggerType.AVL_TRIGGER_FUEL_FILLING.value ->
            if (AppConfig.isChargingFilling()) R.drawable.ic_pin_fuel_charged else R.drawable.ic_pin_fuel
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER.value -> R.drawable.ic_pin_max
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS.value -> R.drawable.ic_pin_settings
        else -> R.drawable.ic_pin_ntf_event_general
    }
    return PlaybackController.getDrawable(context, res)
}

/**
 * Gives the icon for an EventType in its active state. TOTAL and NOTIFICATION return the same
 * drawable here as in iconRes. Types without a branch, such as SPEEDING, return 0, so callers must
 * handle 0.
 */
fun EventType.activeIconRes(): Int = when (this) {
    EventType.PARKING -> R.drawable.ic_parking_active
    EventType.FUELING -> R.drawable.ic_fuel_filling_active
    EventType.CHARGING -> R.drawable.ic_charging_active
    EventType.THEFT -> R.drawable.ic_fuel_theft_active
    EventType.TRIP -> R.drawable.ic_trip_active
    EventType.TOTAL -> R.drawable.ic_total
    EventType.IGNITION -> R.drawable.ic_ignition_active
    EventType.NOTIFICATION -> R.drawable.marker_notification
    else -> 0
}

/**
 * Normal-state counterpart of activeIconRes, covering the same eight types. For example, FUELING
 * gives ic_fuel_filling_normal here and ic_fuel_filling_active there.
 */
fun EventType.iconRes(): Int = when (this) {
    EventType.PARKING -> R.drawable.ic_parking
    EventType.FUELING -> R.drawable.ic_fuel_filling_normal
    EventType.CHARGING -> R.drawable.ic_charging_normal
    EventType.THEFT -> R.drawable.ic_fuel_theft_normal
    EventType.TRIP -> R.drawable.ic_trip
    EventType.TOTAL -> R.drawable.ic_total
    EventType.IGNITION -> R.drawable.ic_ignition_normal
    EventType.NOTIFICATION -> R.drawable.marker_notification
    else -> 0
}

/**
 * Both inner when expressions have no else branch, so they must name every TriggerType. Adding a
 * constant therefore needs a filled and an outlined branch here, as well as a title in
 * registrationTitleRes.
 */
fun TriggerType.registrationIconRes(filled: Boolean): Int = if (filled) when (this) {
    TriggerType.AVL_TRIGGER_DRIVER -> R.drawable.ic_reg_driver_filled
    TriggerType.AVL_TRIGGER_TRAILER -> R.drawable.ic_reg_trailer_filled
    TriggerType.AVL_TRIGGER_GEOZONE -> R.drawable.ic_reg_geofence_filled
    TriggerType.AVL_TRIGGER_SPEED, TriggerType.AVL_TRIGGER_SPEED_GIS -> R.drawable.ic_reg_event_speed_filled
    TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> R.drawable.ic_reg_digital_input_filled
    TriggerType.AVL_TRIGGER_SENSOR_VALUE -> R.drawable.ic_reg_sensor_value_filled
    TriggerType.AVL_TRIGGER_MSG_PARAM -> R.drawable.ic_reg_param_in_message_filled
    TriggerType.AVL_TRIGGER_OUTAGE -> R.drawable.ic_reg_outage_filled
    TriggerType.AVL_TRIGGER_ALARM -> R.drawable.ic_reg_event_sos_filled
    TriggerType.AVL_TRIGGER_SMS -> R.drawable.ic_reg_sms_filled
    TriggerType.AVL_TRIGGER_INTERPOSITION -> R.drawable.ic_reg_interposition_filled
    TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> R.drawable.ic_reg_messages_counter_filled
    TriggerType.AVL_TRIGGER_ADDRESS -> R.drawable.ic_reg_address_filled
    TriggerType.AVL_TRIGGER_IDLING, TriggerType.AVL_TRIGGER_DOWNTIME -> R.drawable.ic_reg_idling_filled
    // The icon follows AppConfig.isChargingFilling(), the same check triggerMarker and
    // registrationTitleRes use.
    TriggerType.AVL_TRIGGER_FUEL_FILLING ->
        if (AppConfig.isChargingFilling()) R.drawable.ic_reg_filling_charged_filled else R.drawable.ic_reg_filling_filled
    TriggerType.AVL_TRIGGER_FUEL_THEFT -> R.drawable.ic_reg_fuel_theft_filled
    TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> R.drawable.ic_reg_maintenance_filled
    TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> R.drawable.ic_reg_route_filled
    TriggerType.AVL_TRIGGER_TAG -> R.drawable.ic_reg_tag_filled
    TriggerType.AVL_TRIGGER_TAG_ALARM -> R.drawable.ic_reg_tag_alarm_filled
} else when (this) {
    TriggerType.AVL_TRIGGER_DRIVER -> R.drawable.ic_reg_driver_outlined
    TriggerType.AVL_TRIGGER_TRAILER -> R.drawable.ic_reg_trailer_outlined
    TriggerType.AVL_TRIGGER_GEOZONE -> R.drawable.ic_reg_geofence_outlined
    TriggerType.AVL_TRIGGER_SPEED, TriggerType.AVL_TRIGGER_SPEED_GIS -> R.drawable.ic_reg_event_speed_outlined
    TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> R.drawable.ic_reg_digital_input_outlined
    TriggerType.AVL_TRIGGER_SENSOR_VALUE -> R.drawable.ic_reg_sensor_value_outlined
    TriggerType.AVL_TRIGGER_MSG_PARAM -> R.drawable.ic_reg_param_in_message_outlined
    TriggerType.AVL_TRIGGER_OUTAGE -> R.drawable.ic_reg_outage_outlined
    TriggerType.AVL_TRIGGER_ALARM -> R.drawable.ic_reg_event_sos_outlined
    TriggerType.AVL_TRIGGER_SMS -> R.drawable.ic_reg_sms_outlined
    TriggerType.AVL_TRIGGER_INTERPOSITION -> R.drawable.ic_reg_interposition_outlined
    TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> R.drawable.ic_reg_messages_counter_outlined
    TriggerType.AVL_TRIGGER_ADDRESS -> R.drawable.ic_reg_address_outlined
    TriggerType.AVL_TRIGGER_IDLING, TriggerType.AVL_TRIGGER_DOWNTIME -> R.drawable.ic_reg_idling_outlined
    TriggerType.AVL_TRIGGER_FUEL_FILLING ->
        if (AppConfig.isChargingFilling()) R.drawable.ic_reg_filling_charged_outlined else R.drawable.ic_reg_filling_outlined
    TriggerType.AVL_TRIGGER_FUEL_THEFT -> R.drawable.ic_reg_fuel_theft_outlined
    TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> R.drawable.ic_reg_maintenance_outlined
    TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> R.drawable.ic_reg_route_outlined
    TriggerType.AVL_TRIGGER_TAG -> R.drawable.ic_reg_tag_outlined
    TriggerType.AVL_TRIGGER_TAG_ALARM -> R.drawable.ic_reg_tag_alarm_sos_outlined
}

/**
 * Exhaustive like registrationIconRes, so every TriggerType has a title. SPEED and SPEED_GIS share
 * one string, and IDLING and DOWNTIME share notification_idle_1.
 */
fun TriggerType.registrationTitleRes(): Int = when (this) {
    TriggerType.AVL_TRIGGER_ALARM -> R.string.notification_alarm_name
    TriggerType.AVL_TRIGGER_SPEED, TriggerType.AVL_TRIGGER_SPEED_GIS -> R.string.notification_speed
    TriggerType.AVL_TRIGGER_GEOZONE -> R.string.notification_geofences_name
    TriggerType.AVL_TRIGGER_SMS -> R.string.notification_sms
    TriggerType.AVL_TRIGGER_TAG_ALARM -> R.string.notification_tag_alarm
    TriggerType.AVL_TRIGGER_DRIVER -> R.string.notification_driver
    TriggerType.AVL_TRIGGER_TRAILER -> R.string.notification_trailer
    TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> R.string.notification_digital_input
    TriggerType.AVL_TRIGGER_SENSOR_VALUE -> R.string.notification_sensor_value
    TriggerType.AVL_TRIGGER_MSG_PARAM -> R.string.notification_param_in_msg_name
    TriggerType.AVL_TRIGGER_OUTAGE -> R.string.notification_outage
    TriggerType.AVL_TRIGGER_TAG -> R.string.notification_tag
    TriggerType.AVL_TRIGGER_INTERPOSITION -> R.string.notification_interposition
    TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> R.string.notification_messages_counter
    TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> R.string.notification_route_control
    // With charging filling enabled, the title names both fuel filling and battery charge,
    // matching the charged icons chosen above.
    TriggerType.AVL_TRIGGER_FUEL_FILLING ->
        if (AppConfig.isChargingFilling()) R.string.notification_fuel_filling_or_battery_charge
        else R.string.notification_fuel_filling
    TriggerType.AVL_TRIGGER_FUEL_THEFT -> R.string.notification_fuel_theft
    TriggerType.AVL_TRIGGER_IDLING, TriggerType.AVL_TRIGGER_DOWNTIME -> R.string.notification_idle_1
    TriggerType.AVL_TRIGGER_ADDRESS -> R.string.notification_address
    TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> R.string.notification_service_intervals
}
