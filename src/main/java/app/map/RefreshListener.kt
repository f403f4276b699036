/*
 * Single-method callback; an implementer handles a refresh request in onRefresh.
 */
package app.map

interface RefreshListener {

    fun onRefresh()
}
