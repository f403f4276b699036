/*
 * A tri-state check box: the stock Material one, tinted with the theme's primary colour when
 * checked.
 */
package app.ui.checkbox

import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.state.ToggleableState
import theme.AppTheme

@Composable
fun AppTriStateCheckbox(state: ToggleableState, onClick: () -> Unit) {
    TriStateCheckbox(
        state = state,
        onClick = onClick,
        colors = CheckboxDefaults.colors(checkedColor = AppTheme.colors.primary),
    )
}
