/*
 * An Exception whose message and cause are both optional and default to null.
 */
package app.core

class AppException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
