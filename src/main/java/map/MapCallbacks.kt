package map

import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout
import io.TopController

/**
 * Told when the monitoring map is shown and when its centre or zoom changes.
 */
interface MapListener {
    fun onMapShown()

    fun onMapPointChanged(lat: Double, lng: Double, zoom: Int)
}

/**
 * Told when the map asks for the panel over it to close.
 */
interface PanelListener {
    fun onCloseRequested()
}

/**
 * Told what was tapped on the map: a map.cluster.Cluster of units or a model.MapUnitItem.
 */
interface SelectionListener {
    fun onMapSelection(`object`: Any?)
}

/**
 * A card over the map: it follows the state of the sheet it lies on.
 */
interface MapChild : TopController {
    fun onSheetStateChanged(state: SlidingUpLayout.PanelState, animated: Boolean)

    override fun setSheetState(state: SlidingUpLayout.State, isDetailsClosed: Boolean) =
        onSheetStateChanged(SlidingUpLayout.PanelState.entries[state.ordinal], false)
}
