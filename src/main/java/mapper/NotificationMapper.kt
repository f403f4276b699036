/*
 * The top-level functions are shorthands over NotificationMapper, so both directions of the
 * conversion stay in one place.
 */
package mapper

import app.notification.NotificationFlow
import com.jalberix.bravaro.domain.entities.NotificationTemplate
import com.jalberix.bravaro.domain.entities.NotificationType
import domain.units.UnitItem
import notifications.NotificationTemplateRepository.Companion.DISABLED

/**
 * Converts notification templates between the server's form and the screens' NotificationFlow.
 */
object NotificationMapper {

    /**
     * A template counts as enabled only when the DISABLED bit of flags is clear, while flags is
     * still copied whole. Unchecked units are dropped from unitIds, and a null type becomes an
     * empty string.
     */
    fun toDomain(template: NotificationFlow): NotificationTemplate = NotificationTemplate(
        id = template.id,
        resourceId = template.resourceId,
        name = template.name,
        type = template.type?.type.orEmpty(),
        isEnabled = template.flags and DISABLED == 0,
        flags = template.flags,
        unitIds = template.units.filter { it.isChecked }.map { it.id },
        params = template.params,
        text = template.text,
        actions = template.actions.toList()
    )

    fun toDomainList(templates: List<NotificationFlow>): List<NotificationTemplate> = templates.map(::toDomain)

    /**
     * Going back, every unit id becomes a checked UnitItem, so a round trip loses the unchecked
     * units; the type is looked up again through NotificationType.fromType.
     */
    fun toUiList(templates: List<NotificationTemplate>): List<NotificationFlow> = templates.map {
        NotificationFlow(
            it.id, it.resourceId, it.name, NotificationType.fromType(it.type), it.params, it.flags,
            it.unitIds.map { id -> UnitItem(id, isChecked = true) }, it.actions, it.text
        )
    }
}

fun mapToNotificationFlows(templates: List<NotificationTemplate>): List<NotificationFlow> = NotificationMapper.toUiList(templates)

fun NotificationFlow.toShortEntity(): NotificationTemplate = NotificationMapper.toDomain(this)
