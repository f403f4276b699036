/*
 * Text callbacks in which onNotice and setSuffix default to no-ops and the rest must be
 * implemented.
 */
package app.ui

interface TextCallbacks {

    fun addListener(listener: NamedCallback)

    fun onMessage(message: String)

    fun onNotice(message: String?) {}

    fun setSuffix(postfix: String) {}
}
