package unitselection

import androidx.compose.runtime.Composable

/**
 * Pairs a tab label with the composable content shown for that tab.
 */
data class UnitSelectionTab(val text: String, val screen: @Composable () -> Unit)
