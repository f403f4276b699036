package notifications.type

import android.app.Application
import app.interactor.SettingsChecker
import app.notification.NotificationFlow
import domain.units.UnitItem
import domain.usecase.CreateNotificationUseCase
import domain.usecase.UpdateNotificationUseCase
import geofence.GeoFenceUiModel.GeoFenceItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import notifications.GetNotificationTemplatesUseCase

/**
 * The state of a notification editor: the fields every type has, and the speed limit, geofences or
 * parameter of the types that have them.
 */
data class NotificationEditorUiState(
    override val isNew: Boolean = true,
    override val result: UpdateResult? = null,
    override val isEventRegistrationEnabled: Boolean = false,
    override val isLoading: Boolean = false,
    override val isNameInvalid: Boolean = false,
    override val name: String = "",
    override val units: List<UnitItem> = emptyList(),
    override val isUnitsInvalid: Boolean = false,
    override val isDirty: Boolean = false,
    val maxSpeed: Int = 0,
    val geoFences: List<GeoFenceItem> = emptyList(),
    val param: String = ""
) : NotificationTypeUiState

/** What every notification editor is made with. */
class NotificationEditorDependencies(
    val application: Application,
    val getNotificationsTemplates: GetNotificationTemplatesUseCase,
    val isLocalVersionLowerThan2204: SettingsChecker,
    val createNotification: CreateNotificationUseCase,
    val updateNotification: UpdateNotificationUseCase
)

/**
 * The editor of one notification template, fed by the flow's navigation graph: setNotification when
 * a screen opens, the setSelected… calls when a selection screen returns.
 */
open class NotificationEditorViewModel(dependencies: NotificationEditorDependencies) : NotificationTypeViewModel(
    dependencies.application,
    dependencies.getNotificationsTemplates,
    dependencies.isLocalVersionLowerThan2204,
    dependencies.createNotification,
    dependencies.updateNotification
) {

    override val uiStateFlow = MutableStateFlow(NotificationEditorUiState())

    val uiState: StateFlow<NotificationEditorUiState> = uiStateFlow.asStateFlow()

    override fun copyUiState(
        isNew: Boolean,
        name: String,
        isNameInvalid: Boolean,
        units: List<UnitItem>,
        isUnitsInvalid: Boolean,
        isDirty: Boolean,
        isEventRegistrationEnabled: Boolean,
        isLoading: Boolean,
        result: UpdateResult?
    ) {
        uiStateFlow.value = uiStateFlow.value.copy(
            isNew = isNew,
            name = name,
            isNameInvalid = isNameInvalid,
            units = units,
            isUnitsInvalid = isUnitsInvalid,
            isDirty = isDirty,
            isEventRegistrationEnabled = isEventRegistrationEnabled,
            isLoading = isLoading,
            result = result
        )
    }

    /**
     * Starts editing the template; the graph calls this on every composition of the screen, so a
     * template already being edited is kept as it is.
     */
    fun setNotification(isEditMode: Boolean, template: NotificationFlow) {
        if (notificationTemplate !== template) {
            initUiState(!isEditMode, template)
        }
    }

    fun setSelectedUnits(units: List<UnitItem>) = onUnitsSelected(units)

    protected fun updateState(transform: (NotificationEditorUiState) -> NotificationEditorUiState) {
        uiStateFlow.value = transform(uiStateFlow.value)
    }
}
