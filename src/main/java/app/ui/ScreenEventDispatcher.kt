/*
 * Sends an event to MainActivity's bus; a null activity, any other activity or a missing bus drops
 * the event silently.
 */
package app.ui

import android.app.Activity
import com.jalberix.bravaro.presentation.MainActivity

object ScreenEventDispatcher {
    fun dispatchEvent(activity: Activity?, event: ControllerEvent) {
        val main = activity as? MainActivity ?: return
        main.eventBus?.dispatch(event)
    }
}
