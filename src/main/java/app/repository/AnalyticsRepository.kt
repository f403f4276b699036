/*
 * Declares analytics calls for the user id and properties, events, screens, and start and flush.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.AnalyticsEvent

interface AnalyticsRepository {
    fun setUserProperty(key: String, value: String)
    fun trackEvent(event: AnalyticsEvent)
    fun trackScreen(screenName: String)
    fun flush()
    fun setUserId(userId: String?)
    fun start()
}
