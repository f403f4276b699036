package app.common

import android.view.View

/**
 * Told when a list item, or the button of it given by buttonType, is clicked.
 */
interface ItemClickListener<T> {
    fun onItemClicked(item: T, view: View, buttonType: Int)
}
