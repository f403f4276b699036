package melvevel

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import vn.SensorSelectionState

/**
 * The choice of the indicators and sensors a unit card shows: the indicators section, then the
 * sensors section with its limit.
 */
@Composable
fun SensorSelectionScreen(navController: NavController, state: SensorSelectionState, onBack: () -> Unit) {
    LazyColumn {
        item(content = UnitCardSelectionComposables.indicatorsHeader)
        item(content = UnitCardSelectionComposables.sensorsHeader)
        item { UnitCardSelectionComposables.sensorLimitText() }
    }
}
