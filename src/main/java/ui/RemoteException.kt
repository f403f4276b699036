package ui

/**
 * A server error: the error code of the reply (or the HTTP status) and its reason.
 */
class RemoteException(val code: Int, message: String? = null) : Exception(message ?: "Server error $code")
