/*
 * Receives the object picker's results: either the items or the empty state.
 */
package app.reports

import app.ui.ViewCallbacks

interface ObjectSelectView : ViewCallbacks {
    fun showEmptyState()
    fun showItems(items: List<ItemModel>)
    fun onRefresh()
}
