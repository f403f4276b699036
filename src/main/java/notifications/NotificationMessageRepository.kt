/*
 * Keeps every received message and template in memory, loaded once from shared preferences when
 * the repository is built, and writes the whole list back as JSON after each change. Messages are
 * wrapped together with their read flag. Every unit query goes through one filter that also sorts
 * newest first, and limits, paging and clearing all work on that view.
 */
package notifications

import android.content.Context
import app.repository.NotificationRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.NotificationTemplate

/**
 * The notifications this device received and the templates kept with them, stored on the device
 * (shared preferences, as JSON). A message is addressed by the pair (id, unitId). Sending, message
 * levels and types, recipients and previews are server matters that this store does not hold: those
 * calls throw UnsupportedOperationException.
 */
class NotificationMessageRepository(context: Context) : NotificationRepository {

    /**
     * Wraps a message with its read flag. It is not a data class, so equality is by instance,
     * which clearMessages relies on when it removes the filtered entries.
     */
    private class StoredMessage(val message: NotificationMessage, var isRead: Boolean = false)

    private val preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Loaded once at construction, and a missing key gives an empty list. Later writes never
     * reread the preferences, so this list is the only source while the object lives.
     */
    private var messages: MutableList<StoredMessage> =
        read(KEY_MESSAGES, object : TypeToken<MutableList<StoredMessage>>() {}) ?: mutableListOf()
    private var templates: MutableList<NotificationTemplate> =
        read(KEY_TEMPLATES, object : TypeToken<MutableList<NotificationTemplate>>() {}) ?: mutableListOf()

    /**
     * Returns null when the key has never been written; otherwise Gson rebuilds a value of the
     * given type from the stored JSON.
     */
    private fun <T> read(key: String, type: TypeToken<T>): T? =
        preferences.getString(key, null)?.let { gson.fromJson(it, type.type) }

    /**
     * Writes the whole list every time. apply updates the preferences in memory at once and writes
     * the file in the background.
     */
    private fun saveMessages() = preferences.edit().putString(KEY_MESSAGES, gson.toJson(messages)).apply()

    private fun saveTemplates() = preferences.edit().putString(KEY_TEMPLATES, gson.toJson(templates)).apply()

    /**
     * A null unit id selects every message; otherwise the unit id is compared as text, so unitId
     * 42 matches "42" but not "042". The result is newest first by time, and getMessages and
     * getMessagesPage page over it.
     */
    private fun ofUnit(unitDataId: String?) =
        messages.filter { unitDataId == null || it.message.unitId.toString() == unitDataId }.sortedByDescending { it.message.time }

    /**
     * Pair compares by value, so a message matches only when both its id and its unitId equal one
     * of the given pairs.
     */
    private fun List<Pair<Long, Long>>.matches(stored: StoredMessage) = contains(stored.message.id to stored.message.unitId)

    override fun previewTemplate(notificationTemplate: NotificationTemplate) = unsupported()

    override fun addTemplate(notificationTemplate: NotificationTemplate) {
        templates.add(notificationTemplate)
        saveTemplates()
    }

    override fun updateTemplate(notificationTemplate: NotificationTemplate) {
        // Replaces every template with the same id. If no template has that id, the list stays as
        // it was but is still saved.
        templates.replaceAll { if (it.id == notificationTemplate.id) notificationTemplate else it }
        saveTemplates()
    }

    override fun deleteTemplate(name: String) {
        // Removes every template with that name, duplicates included.
        templates.removeAll { it.name == name }
        saveTemplates()
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    override fun getTemplates(): List<NotificationTemplate> = templates.toList()

    override fun saveTemplate(template: NotificationTemplate, person: Boolean): NotificationTemplate {
        // Inserts or replaces by id; person plays no part.
        if (templates.any { it.id == template.id }) updateTemplate(template) else addTemplate(template)
        return template
    }

    override fun deleteAllTemplates() = setTemplates(emptyList())

    override fun setTemplates(templates: List<NotificationTemplate>) {
        // The list is copied, so later changes to the caller's list don't reach the store.
        this.templates = templates.toMutableList()
        saveTemplates()
    }

    override fun getMessagesByUnit(unitDataId: String?): List<NotificationMessage> = ofUnit(unitDataId).map { it.message }

    override fun getMessagesByLevel(level: Int?): List<NotificationMessage> = unsupported()

    override fun getMessages(unitDataId: String?, limit: Int): List<NotificationMessage> =
        ofUnit(unitDataId).take(limit).map { it.message }

    override fun getMessagesPage(unitDataId: String?, page: Int): List<NotificationMessage> =
        ofUnit(unitDataId).drop(page * PAGE_SIZE).take(PAGE_SIZE).map { it.message }

    override fun addMessage(notification: NotificationMessage) {
        messages.add(StoredMessage(notification))
        saveMessages()
    }

    override fun markMessagesRead(idPairs: List<Pair<Long, Long>>) {
        // The filter returns the stored wrappers themselves, so setting isRead changes the entries
        // that are then saved.
        messages.filter { idPairs.matches(it) }.forEach { it.isRead = true }
        saveMessages()
    }

    override fun markAllRead() {
        messages.forEach { it.isRead = true }
        saveMessages()
    }

    override fun deleteMessages(idPairs: List<Pair<Long, Long>>) {
        messages.removeAll { idPairs.matches(it) }
        saveMessages()
    }

    override fun clearMessages(unitDataId: String?) {
        // The set holds the same wrapper instances as messages, so exactly that unit's messages
        // are removed.
        messages.removeAll(ofUnit(unitDataId).toSet())
        saveMessages()
    }

    /**
     * False when no messages are stored.
     */
    override fun getHasUnreadMessages(): Boolean = messages.any { !it.isRead }

    override fun getRecipients(): List<String> = unsupported()

    override fun setRecipients(unitDataId: String?, selected: List<Pair<Long, Long>>) = unsupported()

    override fun getMessageTypes(): List<String> = unsupported()

    override fun sendAlert(unitDataId: String?, accountId: String, recipientId: String) = unsupported()

    override fun sendMessage(unitDataId: String?, accountId: String, recipientId: String) = unsupported()

    override fun sendTemplateMessage(unitDataId: String?, accountId: String, recipientId: String) = unsupported()

    override fun setNotificationsEnabled(notificationTemplate: Boolean) {
        // Stored in the same preferences file under its own key.
        preferences.edit().putBoolean(KEY_ENABLED, notificationTemplate).apply()
    }

    /**
     * Returns Nothing, so this one helper serves every unsupported override whatever its return
     * type.
     */
    private fun unsupported(): Nothing = throw UnsupportedOperationException("not held by the notifications stored on the device")

    companion object {
        private const val FILE = "notification_messages"
        private const val KEY_MESSAGES = "messages"
        private const val KEY_TEMPLATES = "templates"
        private const val KEY_ENABLED = "enabled"
        const val PAGE_SIZE = 50
    }
}
