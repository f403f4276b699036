/*
 * Holds fixed spacing and text sizes for Compose layouts. buttonTextSize is built by turning the
 * plain Float from Dimens.buttonTextSize() into sp through TextSize.toSp, so it comes out at 14
 * sp.
 */
package theme

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object Dimens {
    val widgetSpacing = 8.dp
    val widgetTextSize = 14.sp
    val cornerRadius = 12.dp

    /**
     * Button label size in sp.
     */
    fun buttonTextSize(): Float = 14f
}

object TextSize {
    fun toSp(value: Float): TextUnit = value.sp
}

val buttonTextSize = TextSize.toSp(Dimens.buttonTextSize())

val itemPadding = 16.dp
val itemTextSize = 16.sp

val screenPadding = 16.dp
val rowEndPadding = 8.dp
val rowBottomPadding = 8.dp
val topSpacerHeight = 8.dp
val buttonCornerRadius = 8.dp
val sectionTitleTextSize = 14.sp
