/*
 * BaseView extension whose enable, busy and retry hooks default to doing nothing.
 */
package app.ui

import mvp.BaseView

interface ViewCallbacks : BaseView {
    fun setEnabled(enabled: Boolean) {}

    fun setBusy(busy: Boolean) {}

    fun onRetry() {}
}
