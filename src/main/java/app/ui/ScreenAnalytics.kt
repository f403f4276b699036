package app.ui

/** A screen that reports itself to analytics when it is enabled. */
interface ScreenAnalytics {
    fun setEnabled(enabled: Boolean)
}
