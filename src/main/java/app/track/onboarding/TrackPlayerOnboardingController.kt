/*
 * Shows the player's help as an overlay built in code: text and two buttons pushed to the bottom.
 * Skip, the done button and the back key all go through close. close first dispatches the matching
 * event on the MainActivity event bus and then pops this controller, so the player can tell how
 * the help ended.
 */
package app.track.onboarding

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.ControllerEvent
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity
import com.poweriotsolutions.powernav.R

/**
 * The track player's help page over the player: what the timeline and its buttons do. It closes
 * with Got it or Skip. Finished, Skipped and Closed are how the player hears of it on the
 * activity's controller bus.
 */
class TrackPlayerOnboardingController : Controller() {

    object Finished : ControllerEvent

    object Skipped : ControllerEvent

    object Closed : ControllerEvent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = inflater.context
        // Converts 16 dp to pixels with the screen density; at density 2 this gives 32 px on every
        // side.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Bottom gravity pushes the text and the button row to the lower edge of the full-size
            // overlay.
            gravity = Gravity.BOTTOM
            setBackgroundColor(0xCC000000.toInt())
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                setText(R.string.track_onboarding_text)
                setTextColor(android.graphics.Color.WHITE)
            })
            addView(LinearLayout(context).apply {
                // Puts both buttons at the end edge of their row.
                gravity = Gravity.END
                addView(Button(context).apply {
                    setText(R.string.track_onboarding_skip)
                    setOnClickListener { close(Skipped) }
                })
                addView(Button(context).apply {
                    setText(R.string.track_onboarding_done)
                    setOnClickListener { close(Finished) }
                })
            })
        }
    }

    /**
     * Back is always consumed here and reported as Closed, so it never reaches the controller
     * below.
     */
    override fun handleBack(): Boolean {
        close(Closed)
        return true
    }

    /**
     * The event is dispatched before the pop, while the controller still has its activity. If the
     * host is not a MainActivity, no event is sent, but the controller is still popped.
     */
    private fun close(event: ControllerEvent) {
        (activity as? MainActivity)?.eventBus?.dispatch(event)
        router.popController(this)
    }
}
