package com.jalberix.bravaro.presentation.video.pelveto.playback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import standin.video.PlaceholderPlayerView
import util.dpToPx

/**
 * The full-screen player of a recorded timeline (times in s): the camera's name as its title, the
 * recording in the camera player from startTime, playing when autoPlay is 1, and the timeline under
 * it with its cursor at startTime. Back returns.
 */
class FullScreenPlayerController(
    private val videoTimeline: VideoTimelineDomain? = null,
    private val startTime: Long = 0,
    private val autoPlay: Int = 0,
    private val cameraName: String = ""
) : Controller() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val toolbar = Toolbar(context).apply {
            title = cameraName
            setNavigationIcon(context.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.homeAsUpIndicator)).run {
                getDrawable(0).also { recycle() }
            })
            setNavigationOnClickListener { router.popController(this@FullScreenPlayerController) }
        }
        val player = PlaceholderPlayerView(context).apply { title = cameraName }
        val timelineView = TimelineView(context)
        videoTimeline?.let { timeline ->
            val fromMs = (startTime - timeline.startTime) * 1000
            timelineView.setData(timeline)
            timelineView.seekTo(startTime)
            timelineView.setOnTimelineFinishListener { player.pause() }
            if (autoPlay == 1) {
                player.play(null, fromMs)
                timelineView.play()
            } else {
                player.seekTo(fromMs)
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(player, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(timelineView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48f.dpToPx()))
        }
    }
}
