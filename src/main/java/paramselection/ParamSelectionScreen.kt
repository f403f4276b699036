/*
 * Binds the picker's view model to the shared selection list. State changes recompose the list, a
 * row click marks a name as selected, and the back action hides the keyboard and then passes on
 * the current selection.
 */
package paramselection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.poweriotsolutions.powernav.R
import unitselection.SelectionListScreen
import unitselection.SelectionRow

/**
 * Picks the parameter a notification watches; going back hands over the chosen name.
 */
@Composable
fun ParamSelectionScreen(
    viewModel: ParamSelectionViewModel,
    onNavigateBack: (String) -> Unit,
    onHideKeyboard: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // Rows are recomputed on each recomposition from the query and the loaded names. Row ids are
    // list positions, so a click indexes back into this same list to recover the name.
    val rows = viewModel.rows()
    SelectionListScreen(
        title = stringResource(R.string.notification_parameter),
        query = uiState.query,
        onQueryChange = viewModel::onQueryChange,
        isLoading = uiState.isLoading,
        rows = rows.mapIndexed { index, param -> SelectionRow(index.toLong(), param, param == uiState.selected) },
        onRowClick = { index -> viewModel.onParamClick(rows[index.toInt()]) },
        onNavigateBack = {
            onHideKeyboard()
            onNavigateBack(uiState.selected)
        },
    )
}
