/*
 * Draws a generic selection screen: a top bar, an optional header slot, a search field, and below
 * them a list of selectable rows, or a centred progress indicator while loading. It keeps no state
 * of its own. The caller owns the query, the rows and the selection, and gets every change through
 * onQueryChange, onRowClick with the row's id, and onNavigateBack. SelectionRow carries only what
 * a row shows, so callers map their own items to rows and back again by id.
 */
package unitselection

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.list.SelectableItem
import app.ui.progress.AppProgressIndicator
import app.ui.topbar.TopBar
import com.poweriotsolutions.powernav.R
import theme.AppTheme

/** One row of a selection list. */
data class SelectionRow(val id: Long, val title: String, val selected: Boolean)

/**
 * A full-screen list to pick items from, with a name search above it. Back (the bar's or the
 * system's) hands the choice back through onNavigateBack.
 */
@Composable
fun SelectionListScreen(
    title: String,
    query: String,
    onQueryChange: (String) -> Unit,
    isLoading: Boolean,
    rows: List<SelectionRow>,
    onRowClick: (Long) -> Unit,
    onNavigateBack: () -> Unit,
    header: @Composable () -> Unit = {},
) {
    // Sends the system back button to the same callback as the top bar, so both ways of leaving
    // hand over the selection identically.
    BackHandler(onBack = onNavigateBack)
    Scaffold(
        topBar = { TopBar(title, AppBarDefaults.topAppBarWindowInsets, onNavigateBack) },
        backgroundColor = AppTheme.colors.background,
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            header()
            OutlinedTextField(
                value = query,
                onValueChange = onQueryChange,
                label = { Text(stringResource(R.string.search)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp, 8.dp),
            )
            // The Box centres the progress indicator; once loaded, the list fills it instead.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (isLoading) {
                    AppProgressIndicator()
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        items(rows) { row ->
                            SelectableItem(label = {}, title = row.title, selected = row.selected, drawArrow = false) {
                                onRowClick(row.id)
                            }
                        }
                    }
                }
            }
        }
    }
}
