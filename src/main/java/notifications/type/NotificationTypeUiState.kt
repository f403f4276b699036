/*
 * Fields the notification edit screen reads; NotificationTypeViewModel changes them only through a
 * subclass's copyUiState.
 */
package notifications.type

import domain.units.UnitItem

interface NotificationTypeUiState {

    val isNew: Boolean

    /**
     * Null until a create or update call has finished.
     */
    val result: UpdateResult?

    val isEventRegistrationEnabled: Boolean

    val isLoading: Boolean

    val isNameInvalid: Boolean

    val name: String

    val units: List<UnitItem>

    val isUnitsInvalid: Boolean

    val isDirty: Boolean

}
