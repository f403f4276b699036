package util

import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout

/**
 * Told where a SlidingUpLayout's panel now starts (its top margin in pixels) and the state it
 * settled in; the state is null while the panel is between states.
 */
interface MerginChangeListener {
    fun onChanged(mergin: Int, state: SlidingUpLayout.State?)
}
