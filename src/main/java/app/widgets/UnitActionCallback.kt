package app.widgets

import android.view.View

/**
 * An action on a row's item: a menu item id of the row's actions menu, or 0 for a tap on the row.
 */
interface UnitActionCallback<T> {
    fun onAction(item: T, v: View, action: Int)
}
