/*
 * Draws the map settings as a scrolling list and saves each change through the view model. The
 * view model's settings seed a local copy that the rows read. A tap updates that copy first, so
 * the row redraws at once, then calls the view model's save with logging on. A new loaded value
 * replaces the local copy, and a null value falls back to the default Settings. The map type rows
 * and the restore button follow the same pattern.
 */
package app.mapsettings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.RadioButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import app.ui.topbar.TopBar
import com.jalberix.bravaro.domain.entities.Settings
import com.poweriotsolutions.powernav.R
import presentation.button.AppButton
import theme.AppTheme
import theme.itemPadding
import theme.itemTextSize
import theme.screenPadding
import theme.sectionTitleTextSize

/**
 * The map settings: a switch per map flag, the map type (types the map provider lacks are shown
 * disabled) and restore defaults; a note when more units are monitored than the limit. Every
 * change is saved at once; the screen shows the changed values from then on.
 */
@Composable
fun MapSettingsScreen(viewModel: MapSettingsViewModelBase, onNavigateBack: () -> Unit) {
    val loaded by viewModel.getSettings().collectAsState()
    val unitsCountWithinLimit by viewModel.getUnitsCountWithinLimit().collectAsState()
    // Keyed on loaded, so each new value from the view model discards local edits; for example, a
    // null loaded value gives Settings() until the first real settings arrive.
    var settings by remember(loaded) { mutableStateOf(loaded ?: Settings()) }

    Scaffold(
        topBar = { TopBar(stringResource(R.string.map_settings), AppBarDefaults.topAppBarWindowInsets, onNavigateBack) },
        backgroundColor = AppTheme.colors.background,
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // The over-limit note appears only while the view model reports the monitored unit
            // count as beyond the limit.
            if (!unitsCountWithinLimit) {
                Text(stringResource(R.string.map_settings_units_over_limit), color = AppTheme.colors.textSecondary, modifier = Modifier.padding(screenPadding))
            }
            // The order of this list is the order of the rows on screen; each entry ties a title
            // to how its flag is read from, written into and saved for Settings.
            listOf(
                FlagEntry(R.string.map_settings_group_units, Settings::isClustering, { copy(isClustering = it) }, viewModel::setGroupUnits),
                FlagEntry(R.string.geofences, Settings::isShowGeofences, { copy(isShowGeofences = it) }, viewModel::setGeofences),
                FlagEntry(R.string.map_settings_driver_names, Settings::isUseDriverName, { copy(isUseDriverName = it) }, viewModel::setDriverNames),
                FlagEntry(R.string.map_settings_unit_icons, Settings::isUseIcon, { copy(isUseIcon = it) }, viewModel::setUnitIcons),
                FlagEntry(R.string.map_settings_unit_names, Settings::isUseUnitName, { copy(isUseUnitName = it) }, viewModel::setUnitNames),
                FlagEntry(R.string.map_settings_traffic, Settings::isUseGoogleTraffic, { copy(isUseGoogleTraffic = it) }, viewModel::setTraffic),
                FlagEntry(R.string.map_settings_unit_trace, Settings::isUseUnitTrace, { copy(isUseUnitTrace = it) }, viewModel::setUnitTrace),
            ).forEach { flag ->
                FlagRow(flag.title, flag.value(settings)) {
                    // Calls the entry's update with settings as its receiver, which yields a copy
                    // with just this flag changed.
                    settings = settings.(flag.update)(it)
                    flag.save(it, true)
                }
            }
            Text(
                stringResource(R.string.map_settings_map_type), fontSize = sectionTitleTextSize, color = AppTheme.colors.textSecondary,
                modifier = Modifier.padding(start = screenPadding, top = screenPadding, end = screenPadding)
            )
            // Each type row is a radio item; a type the provider lacks is still shown, but it
            // cannot be picked because both the row and its button are disabled.
            viewModel.getMapTypes().forEach { mapType ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .selectable(settings.mapType == mapType, enabled = viewModel.isMapTypeAvailable(mapType), role = Role.RadioButton) {
                            // The local copy changes first so the radio moves at once, then the
                            // save runs with its second argument true.
                            settings = settings.copy(mapType = mapType)
                            viewModel.setMapTypeOverride(mapType, true)
                        }
                        .padding(horizontal = itemPadding),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onClick is null so the row's selectable handles the tap; the button only
                    // shows the state.
                    RadioButton(selected = settings.mapType == mapType, onClick = null, enabled = viewModel.isMapTypeAvailable(mapType))
                    Text(stringResource(viewModel.getMapTypeName(mapType)), fontSize = itemTextSize, color = AppTheme.colors.textPrimary, modifier = Modifier.padding(itemPadding))
                }
            }
            AppButton(stringResource(R.string.map_settings_restore_defaults), Modifier.padding(screenPadding)) {
                // Resets the local copy to the default Settings before the view model restores its
                // own defaults, so the screen does not wait for a reload.
                settings = Settings()
                viewModel.restoreDefaults()
            }
        }
    }
}

/**
 * A map flag: its name, its value in the settings, the settings with it changed, and its save
 * (value, logEvent).
 */
private class FlagEntry(
    val title: Int,
    val value: (Settings) -> Boolean,
    val update: Settings.(Boolean) -> Settings,
    val save: (Boolean, Boolean) -> Unit,
)

/** A map flag's row: its name and a switch; a tap anywhere on the row toggles it. */
@Composable
private fun FlagRow(title: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    /**
     * The row, not the switch, takes the tap: toggleable passes the negated checked value to
     * onChange.
     */
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange).padding(horizontal = itemPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weight of 1 lets the title take the free width and pushes the switch to the end of the
        // row.
        Text(stringResource(title), fontSize = itemTextSize, color = AppTheme.colors.textPrimary, modifier = Modifier.weight(1f).padding(vertical = itemPadding))
        // With no handler, the switch is not clickable on its own, so taps on it reach the row.
        Switch(checked = checked, onCheckedChange = null)
    }
}
