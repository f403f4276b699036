package labels

import android.content.Context
import app.events.registrationTitleRes
import com.jalberix.bravaro.data.model.TriggerType
import com.jalberix.bravaro.domain.entities.NotificationType

/**
 * The titles of the notification types, as the server's trigger names them.
 */
object NotificationLabels {
    fun getLabel(context: Context, type: NotificationType): String? =
        TriggerType.fromString(type.type)?.registrationTitleRes()?.let { context.getString(it) }
}
