package app.settings

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.mapsettings.MapSettingsController
import app.ui.ViewCallbacks
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.poweriotsolutions.powernav.R
import hn.GeofenceGroupsController
import zones.ZonesFragment

/**
 * The settings tab: a short list whose entries open the geofences with their units, the geofence
 * groups and the map settings on the tab's router.
 */
class SettingsController : Controller() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        LinearLayout(container.context).apply {
            orientation = LinearLayout.VERTICAL
            addEntry(R.string.geofences) { ZonesFragment(emptyList()).also { it.addLifecycleListener(busyWhileShown(it)) } }
            addEntry(R.string.geofences_groups) { GeofenceGroupsController() }
            addEntry(R.string.map_settings) { MapSettingsController() }
        }

    private fun LinearLayout.addEntry(title: Int, screen: () -> Controller) {
        val padding = (16 * resources.displayMetrics.density).toInt()
        val background = TypedValue().also { context.theme.resolveAttribute(android.R.attr.selectableItemBackground, it, true) }
        addView(TextView(context).apply {
            setText(title)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(context.getColor(R.color.text_default))
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(background.resourceId)
            setOnClickListener {
                router.pushController(
                    RouterTransaction.with(screen()).pushChangeHandler(HorizontalChangeHandler()).popChangeHandler(HorizontalChangeHandler())
                )
            }
        })
    }

    /**
     * The geofences load while their screen is shown: it is busy (loads and follows unit updates)
     * from its attach to its detach.
     */
    private fun busyWhileShown(screen: ViewCallbacks) = object : LifecycleListener() {
        override fun postAttach(controller: Controller, view: View) = screen.setBusy(true)

        override fun preDetach(controller: Controller, view: View) = screen.setBusy(false)
    }
}
