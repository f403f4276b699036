/*
 * An exception with an optional message and cause, both passed on to Exception.
 */
package ui

class ServiceException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
