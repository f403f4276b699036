package app.ui

/**
 * Gets the title a list screen shows in its host's search field ("search among N units").
 */
interface SearchTitleListener {
    fun onTitleChanged(title: String?)
}
