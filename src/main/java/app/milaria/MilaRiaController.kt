/*
 * Hosts the chart of one sensor of a unit. The unit id, sensor id and sensor name travel in the
 * controller's args Bundle, and its view is an empty FrameLayout.
 */
package app.milaria

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Controller

/**
 * The chart of one sensor of a unit, pushed over the monitoring card.
 */
class MilaRiaController(args: Bundle) : Controller(args) {

    /**
     * Conductor rebuilds controllers through the Bundle constructor, so the ids must go through
     * args.
     */
    constructor(unitId: Long, sensorId: Long, sensorName: String) : this(Bundle().apply {
        putLong(KEY_UNIT, unitId)
        putLong(KEY_SENSOR, sensorId)
        putString(KEY_NAME, sensorName)
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        FrameLayout(container.context)

    private companion object {
        const val KEY_UNIT = "unit_id"
        const val KEY_SENSOR = "sensor_id"
        const val KEY_NAME = "sensor_name"
    }
}
