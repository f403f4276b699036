/*
 * Callbacks the presenter uses to show units and to toggle the progress indicator.
 */
package app.welmerix

import app.model.PlaybackUnit
import app.ui.ViewCallbacks

interface WelmeRixView : ViewCallbacks {
    fun showUnits(unitList: List<PlaybackUnit>)
    fun setProgressVisible(visible: Boolean)
}
