/*
 * Single-method callback that delivers a name string as its result.
 */
package app.ui

interface NamedCallback {
    fun onResult(name: String)
}
