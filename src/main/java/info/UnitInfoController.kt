/*
 * Builds the unit's info page as a scroll view holding a button above a text view, and fills the
 * text with the unit's sensors. Tapping the button asks the parent controller, when it is a
 * UnitHistoryController.Host, to show the actions menu. The unit is read from the parent
 * controller's args rather than from this controller's own. The text view exists only between
 * onCreateView and onDestroyView, and a refresh outside that window does nothing.
 */
package info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.model.PlaybackUnit
import app.ui.BaseMvpView
import app.unitmenu.UnitChangeable
import com.bluelinelabs.conductor.Controller
import com.poweriotsolutions.powernav.R
import formatting.UnitCardFormatter
import history.UnitHistoryController

/**
 * The info page of the unit details: the unit's actions and its sensors with their values.
 */
class UnitInfoController(args: Bundle) : Controller(args), UnitChangeable, BaseMvpView {

    /**
     * The values go into the Bundle passed to Controller, which Conductor keeps and hands back to
     * the Bundle constructor when it recreates the controller.
     */
    constructor(unitId: Long, unitName: String?, isFromMap: Boolean) : this(Bundle().apply {
        putLong(KEY_UNIT, unitId)
        putString(KEY_NAME, unitName)
        putBoolean(KEY_FROM_MAP, isFromMap)
    })

    /**
     * Null outside the view's lifetime; onUnitChanged returns early while it is null.
     */
    private var sensorsView: TextView? = null

    /**
     * Null when there is no parent or the parent is not a Host, so the button then does nothing.
     */
    private val host: UnitHistoryController.Host?
        get() = parentController as? UnitHistoryController.Host

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val sensors = TextView(context).apply { setPadding(PADDING, PADDING, PADDING, PADDING) }
        sensorsView = sensors
        val actions = Button(context).apply {
            setText(R.string.unit_actions)
            setOnClickListener { host?.showActionsMenu(false) }
        }
        return ScrollView(context).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(actions)
                addView(sensors)
            })
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Fills the text on each attach, since a recreated view starts with an empty text view.
        onUnitChanged()
    }

    override fun onDestroyView(view: View) {
        sensorsView = null
        super.onDestroyView(view)
    }

    override fun clearSelection() {}

    /**
     * Shows the sensors of the unit the details were opened with.
     */
    override fun onUnitChanged() {
        // If there is no parent or it holds no unit under "unit", the text keeps whatever it
        // showed before.
        @Suppress("DEPRECATION")
        val unit = parentController?.args?.getParcelable<PlaybackUnit>(KEY_PARENT_UNIT) ?: return
        val context = sensorsView?.context ?: return
        sensorsView?.text = UnitCardFormatter.sensorsText(unit, context)
    }

    companion object {
        const val tag = "UnitInfoController"

        private const val KEY_UNIT = "unit_id"
        private const val KEY_NAME = "unit_name"
        private const val KEY_FROM_MAP = "is_from_map"
        private const val KEY_PARENT_UNIT = "unit"
        /**
         * Raw pixels, the same on all four sides.
         */
        private const val PADDING = 32
    }
}
