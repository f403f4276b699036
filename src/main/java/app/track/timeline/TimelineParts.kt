package app.track.timeline

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.track.player.EventBlock
import app.track.player.MovingSegment
import app.track.player.TimelineHour
import theme.TimelineDividerColor

// The parts of one hour of the track player's timeline. Offsets and widths are dp.

/** The event blocks of an hour as round markers; a block of several events shows their count. */
@Composable
fun EventMarkers(eventMarkers: List<EventBlock>, onMarkerClick: (Int, EventBlock) -> Unit) {
    Box(modifier = Modifier.fillMaxWidth().height(24.dp)) {
        eventMarkers.forEachIndexed { index, block ->
            Box(
                modifier = Modifier
                    .offset(x = block.offsetPx.dp)
                    .size(20.dp)
                    .background(Color(0xFFFF9800), CircleShape)
                    .clickable { onMarkerClick(index, block) },
                contentAlignment = Alignment.Center
            ) {
                if (block.events.size > 1) Text(text = block.events.size.toString(), fontSize = 10.sp, color = Color.White)
            }
        }
    }
}

/**
 * The track in an hour as a bar coloured by speed; where the unit stood the bar is thin, where it
 * had no position grey, and after the track's known end it is a pale filler.
 */
@Composable
fun PlaybackView(segments: List<MovingSegment>) {
    Canvas(modifier = Modifier.fillMaxWidth().height(8.dp)) {
        // Segments lie one after another from the hour's start, each as wide as its width.
        var x = 0F
        segments.forEach { segment ->
            val color = when {
                segment.emptyLocation -> Color.Gray
                else -> Color(0xFF000000 or segment.label.toLong(16))
            }.copy(alpha = if (segment.filler) 0.3f else 1f)
            val height = if (segment.moving) size.height else size.height / 2
            drawRect(color, Offset(x.dp.toPx(), (size.height - height) / 2), Size(segment.width.dp.toPx(), height))
            x += segment.width
        }
    }
}

/** The hour's ticks and time labels. */
@Composable
fun TimelineHourBlock(hourData: TimelineHour, modifier: Modifier) {
    Box(modifier = modifier.fillMaxWidth().height(36.dp)) {
        Canvas(modifier = Modifier.fillMaxWidth().height(8.dp)) {
            hourData.marks.forEach { mark ->
                val x = (mark.offsetPx + if (mark.label != null) 20 else 0).dp.toPx()
                drawLine(TimelineDividerColor, Offset(x, 0f), Offset(x, if (mark.label != null) size.height else size.height / 2))
            }
        }
        hourData.marks.forEach { mark ->
            mark.label?.let { Text(text = it, fontSize = 11.sp, modifier = Modifier.offset(x = mark.offsetPx.dp, y = 10.dp)) }
        }
    }
}

/** The cursor's time, and its date when the interval spans days. */
@Composable
fun TimelineFooter(time: Pair<String, String?>, modifier: Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        time.second?.let { Text(text = it, fontSize = 11.sp) }
        Text(text = time.first, fontSize = 13.sp)
    }
}
