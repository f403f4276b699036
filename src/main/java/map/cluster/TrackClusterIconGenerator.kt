/*
 * Builds marker bitmaps for track events by rasterising vector drawables. An item's icon is chosen
 * from its event type and, for registered events, from its trigger type; unlisted combinations
 * throw. A cluster's icon uses a warning background if any item is a speeding, theft or alarm-like
 * event and a regular one otherwise, with the item count drawn in white at its centre. Every call
 * renders a new bitmap through createDrawableBitmap, and only TrackMapEventMarker items are
 * supported.
 */
package map.cluster

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import app.config.AppConfig
import util.ImageSizing
import com.jalberix.bravaro.data.model.TriggerType
import com.poweriotsolutions.powernav.R
import app.model.EventType
import entities.TrackMapEventMarker

class TrackClusterIconGenerator<T : ClusterItem>(
    private val context: Context
) : ClusterIconGenerator<T> {

    /**
     * One paint shared by every cluster icon; left alignment because getClusterIcon centres the
     * text itself from its measured bounds.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        textSize = ImageSizing.dp(16.0f)
        typeface = Typeface.DEFAULT
        textAlign = Paint.Align.LEFT
    }

    override fun getItemIcon(clusterItem: T): Bitmap {
        // The generic item must be a TrackMapEventMarker; anything else throws.
        if (clusterItem !is TrackMapEventMarker) throw Exception("Unknown event type")

        return when (EventType.fromCode(clusterItem.event.type)) {
            EventType.PARKING -> createDrawableBitmap(R.drawable.ic_track_map_event_parking)
            EventType.FUELING -> createDrawableBitmap(R.drawable.ic_track_map_event_fuel_filling)
            EventType.CHARGING -> createDrawableBitmap(R.drawable.ic_track_charging)
            EventType.SPEEDING -> createDrawableBitmap(R.drawable.ic_track_map_event_speedings)
            EventType.THEFT -> createDrawableBitmap(R.drawable.ic_track_map_event_fuel_drain)
            EventType.REGISTERED_EVENT -> {
                // A null trigger type is passed as an empty string; any trigger not matched below
                // throws.
                when (TriggerType.fromString(clusterItem.event.triggerType.orEmpty())) {
                    TriggerType.AVL_TRIGGER_DRIVER -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_driver)
                    TriggerType.AVL_TRIGGER_TRAILER -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_trailer)
                    TriggerType.AVL_TRIGGER_GEOZONE -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_geofence)
                    TriggerType.AVL_TRIGGER_SPEED -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_speed)
                    // Both speed triggers share one icon.
                    TriggerType.AVL_TRIGGER_SPEED_GIS -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_speed)
                    TriggerType.AVL_TRIGGER_ALARM -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_sos)
                    TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_digital_input)
                    TriggerType.AVL_TRIGGER_MSG_PARAM -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_msg_param)
                    TriggerType.AVL_TRIGGER_SENSOR_VALUE -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_sensor_value)
                    TriggerType.AVL_TRIGGER_OUTAGE -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_outage)
                    TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_rote)
                    TriggerType.AVL_TRIGGER_SMS -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_sms)
                    TriggerType.AVL_TRIGGER_INTERPOSITION -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_interposition)
                    TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_messages_counter)
                    TriggerType.AVL_TRIGGER_ADDRESS -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_address)
                    TriggerType.AVL_TRIGGER_FUEL_FILLING -> {
                        // The fuel-filling trigger shows a charging icon instead when
                        // AppConfig.isChargingFilling() is true.
                        createDrawableBitmap(
                            if (AppConfig.isChargingFilling()) {
                                R.drawable.ic_track_map_reg_event_charging_filling
                            } else {
                                R.drawable.ic_track_map_reg_event_fuel_filling
                            }
                        )
                    }
                    TriggerType.AVL_TRIGGER_FUEL_THEFT -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_fuel_drain)
                    TriggerType.AVL_TRIGGER_TAG -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_passanger_activity)
                    TriggerType.AVL_TRIGGER_TAG_ALARM -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_passanger_sos)
                    TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_maintaince)
                    // Idling and downtime share one icon.
                    TriggerType.AVL_TRIGGER_IDLING,
                    TriggerType.AVL_TRIGGER_DOWNTIME -> createDrawableBitmap(R.drawable.ic_track_map_reg_event_idling)
                    else -> throw Exception("Unknown event type")
                }
            }
            else -> throw Exception("Unknown event type")
        }
    }

    override fun getClusterIcon(cluster: Cluster<T>): Bitmap {
        // True when any item is a speeding or theft event, or a registered event with an alarm,
        // fuel theft, outage or speed trigger. Each item is cast to TrackMapEventMarker, so other
        // item types throw a ClassCastException. An empty cluster has no warnings and shows a
        // count of 0.
        val hasWarnings = cluster.items.firstOrNull {
            val event = (it as TrackMapEventMarker).event
            event.type == EventType.SPEEDING.code() ||
                event.type == EventType.THEFT.code() ||
                (event.type == EventType.REGISTERED_EVENT.code() &&
                    (event.triggerType == TriggerType.AVL_TRIGGER_ALARM.value ||
                        event.triggerType == TriggerType.AVL_TRIGGER_FUEL_THEFT.value ||
                        event.triggerType == TriggerType.AVL_TRIGGER_OUTAGE.value ||
                        event.triggerType == TriggerType.AVL_TRIGGER_SPEED.value ||
                        event.triggerType == TriggerType.AVL_TRIGGER_SPEED_GIS.value))
        } != null

        val bitmap = if (hasWarnings) {
            createDrawableBitmap(R.drawable.ic_track_map_cluster_warning)
        } else {
            createDrawableBitmap(R.drawable.ic_track_map_cluster_regular)
        }

        // Bitmap.createBitmap returned a new mutable bitmap, which a Canvas requires.
        val canvas = Canvas(bitmap)
        val count = cluster.items.size
        val text: String

        // Counts above 99 are shown as "99+"
        val eventMaxCount = 99

        if (count > eventMaxCount) {
            // For example, 150 items give formatCount(99) followed by "+", while 42 items give
            // formatCount(42).
            text = ImageSizing.formatCount(eventMaxCount) + "+"
        } else {
            text = ImageSizing.formatCount(count)
        }

        val rect = Rect()
        // Bounds are relative to the baseline origin: left is the offset of the first glyph,
        // bottom is how far glyphs reach below the baseline.
        textPaint.getTextBounds(text, 0, text.length, rect)

        // Centres the glyphs rather than the origin. Example: a 100×100 canvas with bounds left 1,
        // width 20, height 12 and bottom 0 gives x = 50 − 10 − 1 = 39 and baseline y = 50 + 6 − 0
        // = 56, so the glyphs span 40–60 across and 44–56 down.
        canvas.drawText(
            text,
            canvas.width / 2f - rect.width() / 2f - rect.left,
            canvas.height / 2f + rect.height() / 2f - rect.bottom,
            textPaint
        )

        return bitmap
    }

    /**
     * Renders the drawable at its intrinsic pixel size into a new ARGB_8888 bitmap; the non-null
     * assertion throws if the resource can't be loaded.
     */
    private fun createDrawableBitmap(resId: Int): Bitmap {
        val vectorDrawable = ContextCompat.getDrawable(context, resId)!!
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // A drawable draws only inside its bounds, so they are set to cover the whole bitmap.
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)

        return bitmap
    }

}
