package model

import android.content.Context
import app.model.PlaybackUnit
import formatting.UnitCardFormatter

/**
 * The unit's speed and the time of its last message, as the unit card shows them.
 */
fun unitStatusText(unit: PlaybackUnit, context: Context): String =
    listOfNotNull(UnitCardFormatter.speedText(unit, context), UnitCardFormatter.lastMessageText(unit, context))
        .joinToString(" · ")
