package com.jalberix.bravaro.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A thin vertical line across the timeline, between hours.
 */
@Composable
fun TimelineDivider(color: Color) {
    // With an unbounded height, fillMaxHeight has no effect and the empty Box collapses to zero
    // height.
    Box(modifier = Modifier.fillMaxHeight().width(1.dp).background(color))
}
