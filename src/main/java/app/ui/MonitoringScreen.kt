package app.ui

/**
 * A list screen in the monitoring card, as the card drives it: shown or hidden, searched (notice
 * reports the query, message filters the rows), refreshed by a pull and told to select all.
 */
interface MonitoringScreen {
    fun onShownToUser(visibility: Boolean)

    fun resetDialogFlag()

    fun addListener(listener: SearchTitleListener?)

    fun notice(s: String?)

    fun message(text: String)

    fun onPullRefresh()

    fun onSelectAllRequested()

    fun setAdapterDetached(detached: Boolean)
}
