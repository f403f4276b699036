package com.jalberix.bravaro.data.repository.video

/**
 * One recorded video file of a unit as the video service lists it: the camera (channel), start and
 * end (s), the tag it was recorded under and its type.
 */
data class VideoFilesData(
    val id: String,
    val channel: Int,
    val startTime: Long,
    val endTime: Long,
    val tag: String? = null,
    val type: Int = 0
)
