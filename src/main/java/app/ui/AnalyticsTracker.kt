/*
 * Analytics hooks with empty default bodies, so implementers override only what they need.
 */
package app.ui

import com.jalberix.bravaro.domain.entities.AnalyticsEvent

interface AnalyticsTracker {

    fun onReset() {}

    fun trackScreen(name: String) {}

    fun trackEvent(event: AnalyticsEvent) {}
}
