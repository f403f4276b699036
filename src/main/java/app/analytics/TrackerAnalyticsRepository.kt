/*
 * Passes the app's analytics calls straight to the tracker, with the context used only when start
 * initializes it. Screens are always tracked with the flag set to true.
 */
package app.analytics

import android.content.Context
import app.repository.AnalyticsRepository
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import tracking.AnalyticsTracker

/**
 * The app's analytics over a tracker. Nothing reaches the tracker's backends before start.
 */
class TrackerAnalyticsRepository(private val context: Context, private val tracker: AnalyticsTracker) : AnalyticsRepository {

    override fun start() = tracker.initialize(context)

    override fun flush() = tracker.refreshProperties()

    override fun trackEvent(event: AnalyticsEvent) = tracker.trackEvent(event.name, event.param, event.value)

    override fun trackScreen(screenName: String) = tracker.trackScreen(screenName, true)

    override fun setUserProperty(key: String, value: String) = tracker.setUserProperty(key, value)

    /**
     * A null user id reaches the tracker as an empty string.
     */
    override fun setUserId(userId: String?) = tracker.setUserId(userId.orEmpty())
}
