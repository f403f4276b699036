package com.jalberix.bravaro.domain.entities.video

/** The recorded video files of a unit: per file its channel, start and end (s). */
data class VideoFilesDomain(val unitId: Long, val files: List<VideoFile> = emptyList()) {
    data class VideoFile(val channel: Int, val startTime: Long, val endTime: Long, val url: String = "")
}
