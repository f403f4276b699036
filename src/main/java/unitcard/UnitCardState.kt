package unitcard

import app.model.PlaybackUnit

/**
 * What the unit card shows of the unit.
 */
data class UnitCardState(val unit: PlaybackUnit)
