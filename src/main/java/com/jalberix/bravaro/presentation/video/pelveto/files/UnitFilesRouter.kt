package com.jalberix.bravaro.presentation.video.pelveto.files

import app.model.PlaybackUnit
import app.model.VideoFilesModel
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain

/**
 * Where the files screens lead.
 */
interface UnitFilesRouter {
    /** The preview of one recording's files (VideoFilesController). */
    fun openFiles(unit: PlaybackUnit, titleTime: String, files: List<VideoFilesModel>)

    /** Plays a recorded timeline full screen from startTime (s); autoPlay 1 starts playing. */
    fun openFullScreen(videoTimeline: VideoTimelineDomain, startTime: Long, autoPlay: Int, cameraName: String)
}
