/*
 * Sends analytics calls to Firebase Analytics when enabled is true, and otherwise writes them to
 * the debug log. Calls made while enabled but before initialize are dropped through the null-safe
 * calls on firebaseAnalytics. initialize gets the Firebase instance once, then sets up Sentry from
 * remote config values.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import io.sentry.android.core.SentryAndroid
import tracking.AnalyticsTracker

class FirebaseAnalyticsTracker(
    private val context: Context,
    private val enabled: Boolean
) : AnalyticsTracker {

    /**
     * This stays null until initialize runs, and initialize also checks it to skip any repeat
     * setup.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null


    override fun trackScreen(screenName: String, isStart: Boolean) {
        if (enabled) {
            // Only the start of a screen logs a screen_view event; when enabled, an end is
            // ignored.
            if (isStart) {
                firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
                    param(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                    // The screen name is used for both the name and the class parameter.
                    param(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)
                }
            }
        } else {
            Log.d("Analytics TrackScreen", "$screenName isStart = $isStart")
        }
    }

    override fun setUserProperty(propertyName: String, value: String) {
        if (enabled) {
            firebaseAnalytics?.setUserProperty(propertyName, value)
        } else {
            Log.d("Analytics", "user property: $propertyName  value = $value")
        }
    }

    override fun refreshProperties() {
        // Goes through setUserProperty, so the enabled/log branching applies to this
        // remote-config-derived value too.
        setUserProperty(
            "hist_play_btn_enabled",
            Firebase.remoteConfig.getBoolean("android_enable_history_play_button").toString()
        )
    }

    override fun trackEvent(event: String, parameter: String?, value: String?) {
        if (enabled) {
            if (parameter != null) {
                // Sends a one-entry bundle whose string value may be null.
                firebaseAnalytics?.logEvent(event, Bundle().apply {
                    putString(parameter, value)
                })
            } else {
                firebaseAnalytics?.logEvent(event, null)
            }
        } else {
            Log.d("Analytics", "event: $event  parameter = $parameter value = $value")
        }
    }

    override fun initialize(context: Context) {
        // Because of this guard, repeated initialize calls do nothing, so Sentry is set up at most
        // once per instance.
        if (firebaseAnalytics != null) {
            return
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics?.setAnalyticsCollectionEnabled(enabled)
        initSentry()
    }

    override fun setUserId(userId: String) {
        // When disabled, the id is neither sent nor logged, unlike the other methods.
        if (enabled) {
            firebaseAnalytics?.setUserId(userId)
        }
    }

    private fun initSentry() {
        val registry = Firebase
        val SENTRY_URL = registry.remoteConfig.getString("sentry_url_android")
        val SENTRY_ERRORS_SAMPLE_RATE =
            registry.remoteConfig.getDouble("sentry_errors_sample_rate")
        val SENTRY_TRANSACTIONS_SAMPLE_RATE =
            registry.remoteConfig.getDouble("sentry_transactions_sample_rate")
        // When the remote config string is empty, Sentry is left uninitialized.
        if (SENTRY_URL.isNotEmpty()) {
            SentryAndroid.init(
                context
            ) {
                it.dsn = SENTRY_URL
                it.sampleRate = SENTRY_ERRORS_SAMPLE_RATE
                it.tracesSampleRate = SENTRY_TRANSACTIONS_SAMPLE_RATE
            }
        }
    }
}
