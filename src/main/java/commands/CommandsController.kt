/*
 * A Conductor screen that takes its target unit ids in its args bundle; its view is an empty
 * FrameLayout.
 */
package commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Controller

/**
 * The screen that sends a command to the units.
 */
class CommandsController(args: Bundle) : Controller(args) {

    /**
     * Packs the ids under KEY_UNITS so they can be read back from args.
     */
    constructor(unitIds: LongArray) : this(Bundle().apply { putLongArray(KEY_UNITS, unitIds) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        FrameLayout(container.context)

    private companion object {
        const val KEY_UNITS = "unit_ids"
    }
}
