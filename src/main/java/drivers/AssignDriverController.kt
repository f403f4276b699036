package drivers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.model.PlaybackUnit
import app.ui.ControllerEvent
import com.bluelinelabs.conductor.Controller

/**
 * The screen that assigns a driver to the unit.
 */
class AssignDriverController(args: Bundle) : Controller(args) {

    constructor(unit: PlaybackUnit?) : this(Bundle().apply { putParcelable(KEY_UNIT, unit) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        FrameLayout(container.context)

    /**
     * Posted when the unit's drivers were reset.
     */
    data object Reset : ControllerEvent

    private companion object {
        const val KEY_UNIT = "unit"
    }
}
