/*
 * Fans each AnalyticsTracker call out to a list of trackers. The list is empty until initialize
 * runs, so earlier calls do nothing. initialize fills the list with a single Firebase-backed
 * tracker that uses the enabled value from the constructor, then initializes it.
 */
package app.analytics

import android.content.Context
import tracking.AnalyticsTracker

class CompositeAnalytics(
    private var enabled: Boolean,
    flag1: Boolean,
    flag2: Boolean
) : AnalyticsTracker {

    /**
     * The list starts empty, so each forwarding method loops over nothing until initialize has
     * run.
     */
    private var trackers = listOf<AnalyticsTracker>()

    override fun trackScreen(screenName: String, isStart: Boolean) {
        trackers.forEach { tracker ->
            tracker.trackScreen(screenName, isStart)
        }
    }

    override fun setUserProperty(propertyName: String, value: String) {
        trackers.forEach { tracker ->
            tracker.setUserProperty(propertyName, value)
        }
    }

    override fun refreshProperties() {
        trackers.forEach { tracker ->
            tracker.refreshProperties()
        }
    }

    override fun trackEvent(event: String, parameter: String?, value: String?) {
        trackers.forEach { tracker ->
            tracker.trackEvent(event, parameter, value)
        }
    }

    override fun initialize(context: Context) {
        // Each call to initialize builds a new list with a fresh tracker and drops the earlier
        // one.
        trackers = listOf(
            FirebaseAnalyticsTracker(
                context,
                enabled
            )
        )
        trackers.forEach { tracker ->
            tracker.initialize(context)
        }
    }

    override fun setUserId(userId: String) {
        trackers.forEach { tracker ->
            tracker.setUserId(userId)
        }
    }
}
