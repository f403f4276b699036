/*
 * Two visibility callbacks with empty defaults; implementers override only the ones they need.
 */
package app.unitmenu

interface ViewLifecycleListener {
    fun onShown() {
        // no-op
    }

    fun onHidden() {
        // no-op
    }
}
