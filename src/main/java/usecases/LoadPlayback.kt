package usecases

import api.VideoApi
import app.video.VideoToken
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import core.BaseUseCase
import core.ResultWrapper
import events.AccountBadgeEvent
import events.EventObservable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.AssignmentResult
import ui.UrlHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * Requests the playback of a unit's camera over a range (seconds). The result tells whether the
 * request was taken; the unit's timeline arrives after it, and VIDEO_TIMELINE_UPDATED is posted
 * once getTimeline holds it.
 */
class LoadPlayback(
    private val videoApi: VideoApi,
    private val urlHelper: UrlHelper,
    private val videoToken: VideoToken,
    private val eventObservable: EventObservable
) : BaseUseCase<Unit>() {

    private val timelines = ConcurrentHashMap<Long, VideoTimelineDomain>()
    private var unitId = 0L
    private var timeFrom = 0L
    private var timeTo = 0L
    private var channel = 0

    fun load(unitId: Long, timeFrom: Long, timeTo: Long, channel: Int): LoadPlayback = apply {
        this.unitId = unitId
        this.timeFrom = timeFrom
        this.timeTo = timeTo
        this.channel = channel
    }

    /** The last timeline that arrived for the unit. */
    fun getTimeline(unitId: Long): VideoTimelineDomain? = timelines[unitId]

    override suspend fun execute(): ResultWrapper<Unit> {
        val unitId = unitId
        val channel = channel
        return try {
            val token = videoToken.get()
            videoApi.requestPlayback(urlHelper.baseUrl(), unitId, timeFrom, timeTo, channel, token).unwrap()
            // Launched on the main scope before the result is handed back, so the event follows it.
            scope.launch {
                val timeline = withContext(Dispatchers.IO) {
                    videoApi.getTimeline(urlHelper.baseUrl(), unitId, channel, token).value
                } ?: return@launch
                timelines[unitId] = timeline
                eventObservable.post(AccountBadgeEvent.VIDEO_TIMELINE_UPDATED)
            }
            ResultWrapper.success(Unit)
        } catch (e: Exception) {
            ResultWrapper.failure(AssignmentResult.NetworkError)
        }
    }
}
