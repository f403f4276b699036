package app.util

import android.view.View

/**
 * Gets a click on an event row: the event selected before, the clicked one, the row's view, the
 * position selected before and the clicked position.
 */
interface OnEventClickListener<T> {
    fun onEventClick(selected: T?, event: T, view: View, currentPosition: Int, position: Int)
}
