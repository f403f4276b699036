/*
 * Exposes the login screen's string resource ids as plain Int values, so authenticator code
 * reaches them through this object.
 */
package qi

import com.poweriotsolutions.powernav.R

/**
 * Messages of the account authenticator's login screen.
 */
object StringRes {
    val serverNotFound: Int = R.string.server_not_found
    val connectionError: Int = R.string.connection_error
    val pageLoadError: Int = R.string.page_load_error
    val retry: Int = R.string.retry
    val sslErrorMessage: Int = R.string.ssl_error_message
    val sslContinue: Int = R.string.ssl_continue
}
