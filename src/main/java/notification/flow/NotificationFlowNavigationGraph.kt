/*
 * Builds the navigation graph for creating or editing one notification. The notification's type
 * picks the start screen, and all view models come from the host activity's Dagger component. Each
 * notification screen can open a selection screen (units, geofences or a parameter). A selection
 * screen hands its result back by writing it into the previous back stack entry's savedStateHandle
 * under a fixed key and then popping. When the notification screen composes again, it reads those
 * keys and pushes any values into its view model; if none are present, it loads the view model
 * from the shared NotificationFlow template.
 */
package notification.flow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.notification.NotificationFlow
import com.jalberix.bravaro.di.component.daggerViewModel
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.MainActivity
import notifications.type.UpdateResult
import domain.units.UnitItem
import unitselection.ItemListUiEvent
import unitselection.UnitGroupsViewModel
import unitselection.UnitSelectionScreen
import unitselection.UnitsViewModel
import alarm.AlarmScreen
import alarm.AlarmViewModel
import speed.SpeedNotificationScreen
import speed.SpeedViewModel
import paraminmessage.ParamInMessageScreen
import paraminmessage.ParamInMessageViewModel
import geofence.GeoFenceUiModel.GeoFenceItem
import geofence.GeoFenceScreen
import geofence.GeoFenceViewModel
import geofenceselection.GeoFenceSelectionScreen
import geofenceselection.GeoFenceSelectionViewModel
import paramselection.ParamSelectionScreen
import paramselection.ParamSelectionViewModel

/**
 * Entry point for the flow: isEditMode and the template are passed to each notification view
 * model, and the callbacks are forwarded to the screens.
 */
@Composable
fun NotificationFlowNavigationGraph(
    isEditMode: Boolean,
    notificationTemplate: NotificationFlow,
    onNavigateBack: () -> Unit,
    onHideKeyBoard: () -> Unit,
    onNotificationProcessingStatus: (UpdateResult) -> Unit,
) {
    // Define start navigation screen
    val startDestination = when(notificationTemplate.type) {
        NotificationType.SOS -> "alarm_notification"
        NotificationType.GEOFENCES -> "geo_fence_notification"
        NotificationType.SPEED, NotificationType.SPEED_GIS -> "speed_notification"
        // Every type not listed falls to the else branch, which returns before any view model or
        // NavHost is created, so nothing is shown.
        NotificationType.PARAMETER_IN_MESSAGE -> "param_in_message_notification"
        else -> return
    }
    // Activity component that provides the view models
    val activity = LocalContext.current as MainActivity
    // The context must be a MainActivity; any other context makes this cast throw a
    // ClassCastException.
    val appComponent = activity.appComponent
    // Notification screens view models
    val alarmViewModel = daggerViewModel<AlarmViewModel> {
        appComponent.alarmViewModel
    }
    val geoFenceViewModel = daggerViewModel<GeoFenceViewModel> {
        appComponent.geoFenceViewModel
    }
    val paramInMessageViewModel = daggerViewModel<ParamInMessageViewModel> {
        appComponent.paramInMessageViewModel
    }
    val speedViewModel = daggerViewModel<SpeedViewModel> {
        appComponent.speedViewModel
    }
    // View models to select items such as units and geofences
    val unitViewModel = daggerViewModel<UnitsViewModel>(key = "notifications") {
        appComponent.unitsViewModel
    }
    val groupViewModel = daggerViewModel<UnitGroupsViewModel>(key = "notifications") {
        appComponent.getUnitGroupsViewModel()
    }
    val geoFenceSelectionViewModel = daggerViewModel<GeoFenceSelectionViewModel> {
        appComponent.geoFenceSelectionViewModel
    }
    val paramSelectionViewModel = daggerViewModel<ParamSelectionViewModel> {
        appComponent.paramSelectionViewModel
    }

    // Create navigation controller and define navigation graph
    val navController = rememberNavController()
    NavHost(
        navController = navController,
        startDestination = startDestination,
    ) {
        // If unit_selection has stored a list in this entry's state, only the unit selection is
        // updated; otherwise the view model is filled from the template.
        composable("alarm_notification") { navBackStackEntry ->
            navBackStackEntry.readSelectedUnits()?.let { selectedUnits ->
                alarmViewModel.setSelectedUnits(selectedUnits)
            } ?: run {
                alarmViewModel.setNotification(isEditMode, notificationTemplate)
            }

            AlarmScreen(
                viewModel = alarmViewModel,
                onNavigateToSelectUnits = {
                    navController.navigate("unit_selection")
                },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus
            )
        }
        // Geofence notifications have two independent results, units and geofences, so each key is
        // read separately.
        composable("geo_fence_notification") { navBackStackEntry ->
            val units = navBackStackEntry.readSelectedUnits()
            val geoFences = navBackStackEntry.readSelectedGeoFences()
            // The template is loaded only when neither result is present. Otherwise each present
            // result is applied on its own, so returning from one selection leaves the other part
            // of the form as it is.
            if (units == null && geoFences == null) {
                geoFenceViewModel.setNotification(isEditMode, notificationTemplate)
            } else {
                units?.let {
                    geoFenceViewModel.setSelectedUnits(it)
                }
                geoFences?.let {
                    geoFenceViewModel.setSelectedGeoFences(it)
                }
            }

            GeoFenceScreen(
                viewModel = geoFenceViewModel,
                onNavigateToSelectUnits = {
                    navController.navigate("unit_selection")
                },
                onNavigateToSelectGeoFences = {
                    navController.navigate("geo_fence_selection")
                },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus
            )
        }
        composable("speed_notification") { navBackStackEntry ->
            navBackStackEntry.readSelectedUnits()?.let { selectedUnits ->
                speedViewModel.setSelectedUnits(selectedUnits)
            } ?: run {
                speedViewModel.setNotification(isEditMode, notificationTemplate)
            }

            SpeedNotificationScreen(
                viewModel = speedViewModel,
                onNavigateToSelectUnits = {
                    navController.navigate("unit_selection")
                },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus
            )
        }
        // The parameter key holds a String rather than a list, so orEmpty maps an absent key to an
        // empty string before the check below.
        composable("param_in_message_notification") { navBackStackEntry ->
            val units = navBackStackEntry.readSelectedUnits()
            val param = navBackStackEntry.readSelectedParamInMessage().orEmpty()
            // An absent parameter and an empty returned string are treated the same. For example,
            // returning "" with no units loads the template, while returning "" with units only
            // updates the units.
            if (units == null && param.isEmpty()) {
                paramInMessageViewModel.setNotification(isEditMode, notificationTemplate)
            } else {
                units?.let {
                    paramInMessageViewModel.setSelectedUnits(it)
                }
                if (param.isEmpty().not()) {
                    paramInMessageViewModel.setSelectedParam(param)
                }
            }

            ParamInMessageScreen(
                viewModel = paramInMessageViewModel,
                onNavigateToSelectUnits = {
                    navController.navigate("unit_selection")
                },
                onNavigateToSelectParam = {
                    navController.navigate("param_in_message_selection")
                },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus
            )
        }
        // Unit selection is shared by the alarm, geofence, speed and parameter notification
        // screens, and it works on the template's units.
        composable("unit_selection") { navBackStackEntry ->
            LaunchedEffect(Unit) {
                // With Unit as its key, this effect runs once each time the destination enters
                // composition. It seeds the two lists from the template: checked ids go to the
                // unit view model and unchecked ids to the group view model. For example, units 1
                // (checked) and 2 (unchecked) give [1] and [2].
                unitViewModel.handleUiEvent(
                    ItemListUiEvent.SelectionChanged(notificationTemplate.getIdsForSelectedUnits()))
                groupViewModel.handleUiEvent(
                    ItemListUiEvent.SelectionChanged(notificationTemplate.getIdsForUnselectedUnits()))
            }
            val unitState = unitViewModel.uiState.collectAsState().value
            val groupState = groupViewModel.uiState.collectAsState().value

            // On return, the template's units are replaced first. The result is then written to
            // previousBackStackEntry before popBackStack, because after the pop that reference
            // would point to a different entry. The screen that opened this one then reads
            // "arg_selected_units".
            UnitSelectionScreen(
                uiState = unitState,
                onUiEvent = unitViewModel::handleUiEvent,
                groupState = groupState,
                onGroupsUiEvent = groupViewModel::handleUiEvent,
                onNavigateBack = { selectedUnits ->
                    notificationTemplate.updateUnitSelection(selectedUnits)
                    navController.previousBackStackEntry?.savedStateHandle?.set("arg_selected_units", selectedUnits)
                    navController.popBackStack()
                }
            )
        }
        // setNotification runs in the composable body, so it is called again on every
        // recomposition of this destination, not only once.
        composable("geo_fence_selection") { navBackStackEntry ->
            geoFenceSelectionViewModel.setNotification(notificationTemplate)

            // The selection is cleared before the result is handed back, so the shared view model
            // starts empty the next time it is opened. The list is put on the previous entry
            // before the pop, for the same reason as in unit selection.
            GeoFenceSelectionScreen(
                viewModel = geoFenceSelectionViewModel,
                onNavigateBack = { selectedGeoFences ->
                    // Clear selection
                    geoFenceSelectionViewModel.clearSelection()
                    // Put result and navigate back
                    navController.previousBackStackEntry?.savedStateHandle?.set("arg_selected_geo_fences", selectedGeoFences)
                    navController.popBackStack()
                },
                onHideKeyboard = onHideKeyBoard
            )
        }
        // The chosen parameter is returned as a String under "arg_selected_param_in_message". The
        // geofence notification screen never reads this key; only the parameter screen does.
        composable("param_in_message_selection") { navBackStackEntry ->
            paramSelectionViewModel.setNotification(notificationTemplate)

            ParamSelectionScreen(
                viewModel = paramSelectionViewModel,
                onNavigateBack = { selectedParam ->
                    // Clear selection
                    paramSelectionViewModel.clearSelection()
                    // Put result and navigate back
                    navController.previousBackStackEntry?.savedStateHandle?.set("arg_selected_param_in_message", selectedParam)
                    navController.popBackStack()
                },
                onHideKeyboard = onHideKeyBoard
            )
        }
    }
}

/**
 * Ids of units whose isChecked is true, in list order, used to seed the unit list on
 * unit_selection.
 */
private fun NotificationFlow.getIdsForSelectedUnits(): List<Long> {
    return units.filter { it.isChecked }.map { it.id }
}

/**
 * The complement of getIdsForSelectedUnits. Together the two split every unit id into exactly one
 * of the lists.
 */
private fun NotificationFlow.getIdsForUnselectedUnits(): List<Long> {
    return units.filter { it.isChecked.not() }.map { it.id }
}

/**
 * The old units are cleared from the set, so the result holds only selectedUnits, with duplicates
 * removed by equals. toMutableSet keeps insertion order, so [A, B, A] becomes [A, B].
 */
private fun NotificationFlow.updateUnitSelection(selectedUnits: List<UnitItem>) {
    units = units.toMutableSet().also { set ->
        set.clear()
        set.addAll(selectedUnits)
    }.toList()
}

/**
 * Returns null when no selection has been stored in this entry yet; the notification routes use
 * this null to decide whether to load the template.
 */
private fun NavBackStackEntry.readSelectedUnits(): List<UnitItem>? {
    return savedStateHandle["arg_selected_units"]
}

/**
 * Written by geo_fence_selection; null until that screen has returned once to this entry.
 */
private fun NavBackStackEntry.readSelectedGeoFences(): List<GeoFenceItem>? {
    return savedStateHandle["arg_selected_geo_fences"]
}

/**
 * Written by param_in_message_selection; the caller turns null into an empty string.
 */
private fun NavBackStackEntry.readSelectedParamInMessage(): String? {
    return savedStateHandle["arg_selected_param_in_message"]
}
