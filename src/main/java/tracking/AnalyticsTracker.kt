package tracking

import android.content.Context

/**
 * An analytics backend: screens, events, user id and properties.
 */
interface AnalyticsTracker {
    fun trackScreen(screenName: String, isStart: Boolean)
    fun setUserProperty(propertyName: String, value: String)
    fun refreshProperties()
    fun trackEvent(event: String, parameter: String?, value: String?)
    fun initialize(context: Context)
    fun setUserId(userId: String)
}
