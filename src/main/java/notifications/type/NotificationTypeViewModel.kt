/*
 * Holds the edit state for one notification template and saves it as a new or an existing
 * notification. initUiState must run first, because it stores the NotificationFlow that later
 * events write into; until then the template calls are skipped while the UI state still changes.
 * Subclasses own the state flow and implement copyUiState, which each step here uses to change one
 * or two fields while the defaults keep the rest. Save validates and then calls the create or the
 * update use case, reporting through isLoading and result. For a new template with a default name,
 * an index is appended once the existing templates have loaded.
 */
package notifications.type

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.config.AppConfig
import app.interactor.SettingsChecker
import app.notification.NotificationFlow
import core.Resource2
import com.jalberix.bravaro.domain.entities.NotificationType
import domain.events.UnitEventType
import domain.units.UnitItem
import domain.usecase.CreateNotificationUseCase
import domain.usecase.UpdateNotificationUseCase
import notifications.GetNotificationTemplatesUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mapper.mapToNotificationFlows
import mapper.toShortEntity
import result.AssignmentResult

abstract class NotificationTypeViewModel(
    private val application: Application,
    private val getNotificationsTemplates: GetNotificationTemplatesUseCase,
    private val isLocalVersionLowerThan2204: SettingsChecker,
    private val createNotification: CreateNotificationUseCase,
    private val updateNotification: UpdateNotificationUseCase
) : AndroidViewModel(application) {

    /**
     * Set only by initUiState and null before that call.
     */
    private var template: NotificationFlow? = null

    protected val notificationTemplate: NotificationFlow?
        get() = template

    protected abstract val uiStateFlow: MutableStateFlow<out NotificationTypeUiState>

    /**
     * Each default reads the current state, so a call like copyUiState(isLoading = true) changes
     * only that field.
     */
    protected abstract fun copyUiState(
        isNew: Boolean = uiStateFlow.value.isNew,
        name: String = uiStateFlow.value.name,
        isNameInvalid: Boolean = uiStateFlow.value.isNameInvalid,
        units: List<UnitItem> = uiStateFlow.value.units,
        isUnitsInvalid: Boolean = uiStateFlow.value.isUnitsInvalid,
        isDirty: Boolean = uiStateFlow.value.isDirty,
        isEventRegistrationEnabled: Boolean = uiStateFlow.value.isEventRegistrationEnabled,
        isLoading: Boolean = uiStateFlow.value.isLoading,
        result: UpdateResult? = uiStateFlow.value.result
    )

    /**
     * Does nothing when no template is set; otherwise isLoading stays true until the use case's
     * result reaches onCreateResult.
     */
    private fun createTemplate() {
        template?.let {
            copyUiState(isLoading = true)
            createNotification(it.toShortEntity()).doOnResult(::onCreateResult)
        }
    }

    private fun onCreateResult(resource: Resource2<AssignmentResult, Boolean>) {
        // The error branch records FAILURE and the success branch records SUCCESS, and both clear
        // isLoading.
        resource.either(::onCreateError, ::onCreateSuccess)
    }

    private fun onCreateError(error: AssignmentResult): Any {
        copyUiState(isLoading = false, result = UpdateResult.FAILURE)
        return error
    }

    private fun onCreateSuccess(success: Boolean): Any {
        copyUiState(isLoading = false, result = UpdateResult.SUCCESS)
        return success
    }

    /**
     * Follows the same path as createTemplate but goes through the update use case.
     */
    private fun updateTemplate() {
        template?.let {
            copyUiState(isLoading = true)
            updateNotification(it.toShortEntity()).doOnResult(::onUpdateResult)
        }
    }

    private fun onUpdateResult(resource: Resource2<AssignmentResult, Boolean>) {
        resource.either(::onUpdateError, ::onUpdateSuccess)
    }

    private fun onUpdateError(error: AssignmentResult): Any {
        copyUiState(isLoading = false, result = UpdateResult.FAILURE)
        return error
    }

    private fun onUpdateSuccess(success: Boolean): Any {
        copyUiState(isLoading = false, result = UpdateResult.SUCCESS)
        return success
    }

    fun onUnitsSelected(selectedUnits: List<UnitItem>) {
        // An empty selection is accepted here and clears the unit error; validate sets the error
        // again on Save.
        val updatedUnits = selectedUnits.also { template?.setUnits(it) }

        copyUiState(units = updatedUnits, isUnitsInvalid = false)
    }

    /**
     * Only sets the invalid flags and never clears them, since clearing comes from entering a name
     * or selecting units, so the result is true only when both flags are false after these checks.
     */
    protected open fun validate(): Boolean {
        if (uiStateFlow.value.name.isEmpty()) {
            copyUiState(isNameInvalid = true)
        }
        if (uiStateFlow.value.units.isEmpty()) {
            copyUiState(isUnitsInvalid = true)
        }
        return !uiStateFlow.value.isNameInvalid && !uiStateFlow.value.isUnitsInvalid
    }

    open fun handleUiEvent(uiEvent: NotificationTypeUiEvent) {
        when (uiEvent) {
            is NotificationTypeUiEvent.EnterNotificationName -> {
                template?.setName(uiEvent.notificationName)
                copyUiState(name = uiEvent.notificationName, isNameInvalid = false)
            }
            is NotificationTypeUiEvent.ToggleEventRegistration -> {
                // The register-event type is added or removed so the template matches the switch.
                if (uiEvent.eventRegistrationEnabled) template?.addEventType(UnitEventType.REGISTER_EVENT_FOR_UNIT)
                else template?.removeEventType(UnitEventType.REGISTER_EVENT_FOR_UNIT)
                copyUiState(isEventRegistrationEnabled = uiEvent.eventRegistrationEnabled)
            }
            // When validation fails Save does nothing more, and the invalid flags stay set for the
            // screen to show.
            NotificationTypeUiEvent.Save -> if (validate()) {
                // isNew comes from initUiState and decides between the create and the update use
                // case.
                if (uiStateFlow.value.isNew) createTemplate()
                else updateTemplate()
            }
        }
    }

    open fun initUiState(isNew: Boolean, notificationTemplate: NotificationFlow) {
        // Replaces any earlier template, and the call below sets every state field, so nothing
        // carries over from a previous state. isDirty is true when the version checker is disabled
        // or AppConfig skips the version check.
        template = notificationTemplate
        // Set the initial state
        copyUiState(
            isNew = isNew,
            name = notificationTemplate.getName(),
            isNameInvalid = false,
            units = notificationTemplate.getUnits(),
            isUnitsInvalid = false,
            isDirty = (!isLocalVersionLowerThan2204.isEnabled() || AppConfig.isVersionCheckSkipped()),
            isEventRegistrationEnabled = notificationTemplate.isEventRegistrationEnabled(),
            isLoading = false,
            result = null
        )

        // Set the name according to the correct index
        if (isNew) {
            val context: Context = application.applicationContext
            // The name is checked here and again after the load; this first check avoids loading
            // templates when the name is already custom.
            if (notificationTemplate.hasDefaultName(context)) {
                // The lookup runs in viewModelScope, so it is cancelled with the ViewModel, and
                // the name may change after initUiState has returned.
                viewModelScope.launch {
                    // A null index, which comes from a failed load, leaves the name unchanged.
                    resolveNewTemplateIndex(notificationTemplate)?.let {
                        // A name typed while the list loaded is the user's own and stays as it is.
                        if (notificationTemplate.hasDefaultName(context)) {
                            // The index is appended to the current default name after a space.
                            notificationTemplate.setName("${notificationTemplate.getName()} $it")
                            copyUiState(name = notificationTemplate.getName())
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the callback-based template load into a suspend call; isLoading is true while it waits
     * and is cleared on both branches before resuming.
     */
    private suspend fun resolveNewTemplateIndex(notificationTemplate: NotificationFlow): Int? =
        suspendCoroutine { continuation ->
            copyUiState(isLoading = true)
            getNotificationsTemplates.doOnResult { resource ->
                resource.either({ _ ->
                    copyUiState(isLoading = false)
                    continuation.resume(null)
                }, { result ->
                    val context = application.applicationContext
                    val indexes =
                        mapToNotificationFlows(result)
                            .asSequence()
                            .filter {
                                // SPEED and SPEED_GIS share one sequence of numbers, so a speed
                                // template counts the indexes of both types, while each other type
                                // counts only its own.
                                when (val notificationType = notificationTemplate.getType()) {
                                    NotificationType.SPEED_GIS, NotificationType.SPEED ->
                                        (it.getType() == NotificationType.SPEED_GIS || it.getType() == NotificationType.SPEED) && it.hasIndexedDefaultName(context)
                                    else -> it.getType() == notificationType && it.hasIndexedDefaultName(context)
                                }
                            }
                            .map {
                                // Templates whose index cannot be read give null and are dropped
                                // by filterNotNull.
                                it.getDefaultNameIndex(context)
                            }
                            .filterNotNull().sorted().toList()
                    // Sorted ascending, so any order works: [1, 2, 4] or [4, 1, 2] gives 3, [1, 2]
                    // gives 3, and [2, 3] or [] gives 1.
                    val targetIndex:Int = if (indexes.isNotEmpty() && indexes.first() == 1) {
                        // Find the first gap in the list
                        indexes.indices.firstNotNullOfOrNull { index ->
                            val i = indexes[index]
                            val next = indexes.getOrNull(index + 1)
                            if (next != null) {
                                // Duplicates do no harm: with [1, 1, 3] the repeated 1 is passed
                                // over because 1 is not greater than 2, and then 3 > 2 gives 2.
                                if (next > i + 1) {
                                    i + 1
                                } else null
                            } else {
                                // The last index, reached with no gap before it, yields the next
                                // number, so [1] gives 2.
                                i + 1
                            }
                        } ?: 2
                    } else {
                        // When 1 is free it is used, even if higher indexes exist.
                        1
                    }

                    copyUiState(isLoading = false)
                    continuation.resume(targetIndex)
                })
            }
        }

}
