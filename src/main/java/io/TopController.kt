package io

import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout

/**
 * The card on top of the monitoring sheet: it is told the sheet's state as it changes, and
 * whether the unit details are closed.
 */
interface TopController {
    fun setSheetState(state: SlidingUpLayout.State, isDetailsClosed: Boolean)
}
