package com.jalberix.bravaro.domain.entities

import java.util.TimeZone

/** A stretch of recorded video, start and end in seconds. */
data class TimelineSegmentDomain(val startTime: Long, val endTime: Long)

/**
 * The recorded video of a unit's camera over a range (seconds): the segments that hold video, and
 * the time zone its times are shown in.
 */
class VideoTimelineDomain(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelineSegments: List<TimelineSegmentDomain>?
) {
    var timeZone: TimeZone? = null
}
