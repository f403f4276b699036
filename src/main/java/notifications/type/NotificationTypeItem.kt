/*
 * Pairs a notification type with the drawable shown for it in the selection list.
 */
package notifications.type

import androidx.annotation.DrawableRes
import com.jalberix.bravaro.domain.entities.NotificationType

data class NotificationTypeItem(
    @DrawableRes val icon: Int,
    val type: NotificationType
)
