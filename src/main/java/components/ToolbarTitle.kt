/*
 * Shows a toolbar title on one line at 20sp in medium weight, ending any overflow with an
 * ellipsis.
 */
package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
fun ToolbarTitle(text: String) {
    Text(text = text, fontSize = 20.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
