package app.ui

/**
 * View of a screen that a parent screen drives: loading, activity and visibility changes come in
 * here. Every member has an empty default.
 */
interface BaseMvpView : ViewCallbacks {
    fun showLoading(isCached: Boolean) {}

    fun hideLoading() {}

    fun setActive(active: Boolean) {}

    fun onViewVisibility(visible: Boolean) {}
}
