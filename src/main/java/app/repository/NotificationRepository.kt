/*
 * Declares notification storage in two halves. Templates can be previewed, added, updated, saved,
 * deleted, set in bulk and deleted in bulk. Messages are read by unit, level, limit or page,
 * marked read, deleted, cleared and sent, with recipient reads and writes alongside. Many message
 * calls take a nullable unitDataId, and bulk message changes address messages by pairs of Long
 * ids. saveTemplate returns a template, while the other template writes return Unit.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.NotificationTemplate

interface NotificationRepository {
    fun previewTemplate(notificationTemplate: NotificationTemplate)
    fun addTemplate(notificationTemplate: NotificationTemplate)
    fun updateTemplate(notificationTemplate: NotificationTemplate)
    fun deleteTemplate(name: String)
    fun getTemplates(): List<NotificationTemplate>
    fun saveTemplate(template: NotificationTemplate, person: Boolean): NotificationTemplate
    fun deleteAllTemplates()
    fun setTemplates(templates: List<NotificationTemplate>)
    fun getMessagesByUnit(unitDataId: String?): List<NotificationMessage>
    fun getMessagesByLevel(level: Int?): List<NotificationMessage>
    fun getMessages(unitDataId: String?, limit: Int): List<NotificationMessage>
    fun getMessagesPage(unitDataId: String?, page: Int): List<NotificationMessage>
    fun addMessage(notification: NotificationMessage)
    /**
     * Uses the same List<Pair<Long, Long>> shape as deleteMessages and setRecipients, so one
     * selection list fits all three.
     */
    fun markMessagesRead(idPairs: List<Pair<Long, Long>>)
    fun markAllRead()
    fun deleteMessages(idPairs: List<Pair<Long, Long>>)
    fun clearMessages(unitDataId: String?)
    fun getHasUnreadMessages(): Boolean
    fun getRecipients(): List<String>
    fun setRecipients(
        unitDataId: String?,
        selected: List<Pair<Long, Long>>
    )
    fun getMessageTypes(): List<String>
    fun sendAlert(unitDataId: String?, accountId: String, recipientId: String)
    fun sendMessage(unitDataId: String?, accountId: String, recipientId: String)
    fun sendTemplateMessage(unitDataId: String?, accountId: String, recipientId: String)
    fun setNotificationsEnabled(notificationTemplate: Boolean)
}
