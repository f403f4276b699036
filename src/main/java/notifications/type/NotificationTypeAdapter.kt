/*
 * Lists the notification types that the app configuration allows and passes a tap on one to a
 * callback supplied by the caller. The adapter builds its item list once, at construction, from
 * AppConfig flags, so a later change to those flags only shows up in a new adapter. Each view
 * holder turns an item's type into a label and its drawable into the icon. It also wires the row's
 * click to the callback, which the adapter passes through on every bind.
 */
package notifications.type

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import com.poweriotsolutions.powernav.R.id.icon
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.support.views.IconImageView
import com.poweriotsolutions.powernav.R
import util.inflate

class NotificationTypeAdapter(private val onItemClick: (type: NotificationType) -> Unit) : RecyclerView.Adapter<NotificationTypeAdapter.NotificationTypeViewHolder>() {

    /**
     * Order here is display order: geofences, speed, SOS, then parameter in message. With
     * hasAllNotificationTypes true all four rows appear, and with no flag set the list is empty
     * and getItemCount returns 0.
     */
    private val items: List<NotificationTypeItem> = arrayListOf<NotificationTypeItem>().apply {
        if (AppConfig.hasAllNotificationTypes() || AppConfig.hasGeofenceNotifications())
            add(NotificationTypeItem(R.drawable.ic_notification_type_geofences, NotificationType.GEOFENCES))
        if (AppConfig.hasAllNotificationTypes() || AppConfig.hasSpeedNotifications())
            add(NotificationTypeItem(R.drawable.ic_notification_type_speed, NotificationType.SPEED))
        if (AppConfig.hasAllNotificationTypes() || AppConfig.hasSosNotifications())
            add(NotificationTypeItem(R.drawable.ic_notification_type_sos, NotificationType.SOS))
        if (AppConfig.hasAllNotificationTypes() || AppConfig.hasParameterNotifications())
            add(
                NotificationTypeItem(
                    R.drawable.ic_notification_type_parameter_in_message,
                    NotificationType.PARAMETER_IN_MESSAGE
                )
            )
    }

    override fun onBindViewHolder(holder: NotificationTypeViewHolder, position: Int) {
        holder.bind(items[position], onItemClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationTypeViewHolder {
        return NotificationTypeViewHolder(parent.inflate(R.layout.item_notification_type))
    }

    override fun getItemCount(): Int = items.size

    class NotificationTypeViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: NotificationTypeItem, onItemClick: (type: NotificationType) -> Unit) {
            // Types with no case here, such as SPEED_GIS, give a null label, which leaves the name
            // view empty.
            val text = when (item.type) {
                NotificationType.GEOFENCES -> view.context.getString(R.string.notification_geofences_name)
                NotificationType.SPEED -> view.context.getString(R.string.notification_speed_name)
                NotificationType.SOS -> view.context.getString(R.string.alarm_sos)
                NotificationType.PARAMETER_IN_MESSAGE -> view.context.getString(R.string.notification_param_in_msg_name)
                else -> null
            }

            view.findViewById<IconImageView?>(icon)?.setImageDrawable(
                view.context.getDrawable(item.icon)
            )
            view.findViewById<TextView?>(R.id.name)?.text = text

            // The listener is replaced on each bind, so a recycled row reports the item it shows
            // now rather than an earlier one.
            view.findViewById<ViewGroup>(R.id.notification_type).setOnClickListener {
                onItemClick(item.type)
            }
        }

    }
}
