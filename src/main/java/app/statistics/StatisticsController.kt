/*
 * A Conductor controller whose view is only an empty frame.
 */
package app.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Controller

/**
 * The statistics tab.
 */
class StatisticsController : Controller() {
    /**
     * Builds a new empty FrameLayout in the container's context each time; nothing is inflated or
     * bound.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        FrameLayout(container.context)
}
