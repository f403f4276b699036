package com.jalberix.bravaro.remote.model

/**
 * The error of a server reply: its code (or the HTTP status) and reason.
 */
class Error(val code: Int = 0, val reason: String? = null) {
    companion object {
        /** The call did not reach the server. */
        const val NETWORK = -1
    }
}
