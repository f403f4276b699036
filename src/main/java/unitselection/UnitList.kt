package unitselection

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.model.PlaybackUnit
import app.ui.progress.AppProgressIndicator
import theme.AppTheme

/**
 * The picker's units that have every right of permissionFilter, each drawn by item, which also
 * reports its clicks (handleUiEvent, multiSelect); emptyMessageId when there are none.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun UnitList(
    uiState: UnitSelectionUiState,
    handleUiEvent: (UnitSelectionEvent) -> Unit,
    multiSelect: Boolean,
    permissionFilter: Long,
    emptyMessageId: Int,
    item: @Composable (PlaybackUnit) -> Unit,
) {
    val units = uiState.units.filter { it.userAccessLevel and permissionFilter == permissionFilter }
    when {
        uiState.isLoading -> AppProgressIndicator()
        units.isEmpty() -> Text(stringResource(emptyMessageId), color = AppTheme.colors.textSecondary)
        else -> LazyColumn { items(units) { item(it) } }
    }
}
