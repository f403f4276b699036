/*
 * Declares only member-injection methods for streaming-related objects: monitoring and unit card
 * holders, a live stream listener, a video controller, and the inline and full-screen streaming
 * views. Its builder takes no inputs.
 */
package app.di

import com.jalberix.bravaro.presentation.support.views.video.streaming.StreamingView
import com.jalberix.bravaro.presentation.support.views.video.streaming.StreamingViewFullScreen
import media.LiveStreamListener
import unitcard.UnitCardListener
import unitsmonitoring.MonitoringCardHolder
import usecases.UnitVideoController

interface StreamingComponent {

    fun inject(monitoringCardHolder: MonitoringCardHolder)
    fun inject(unitCardListener: UnitCardListener)
    fun inject(liveStreamListener: LiveStreamListener)
    fun inject(pelveToController: UnitVideoController)
    fun inject(streamingView: StreamingView)
    fun inject(streamingViewFullScreen: StreamingViewFullScreen)

    /**
     * Unlike AppComponent's builder, build is the only step here, so no arguments are set per
     * instance.
     */
    interface StreamingComponentBuilder {

        fun build(): StreamingComponent
    }
}
