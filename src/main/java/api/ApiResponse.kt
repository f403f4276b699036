package api

import com.jalberix.bravaro.remote.model.Error
import ui.RemoteException

/**
 * The reply of one server call: either its value or the server's error.
 */
class ApiResponse<T> private constructor(
    val value: T?,
    val error: Error?
) {

    constructor(value: T) : this(value, null)

    constructor(error: Error) : this(null, error)

    val isSuccessful: Boolean
        get() = error == null

    /**
     * The same reply with its value transformed; an error reply stays an error.
     */
    @Suppress("UNCHECKED_CAST")
    fun <R> map(transform: (T) -> R): ApiResponse<R> = error?.let { ApiResponse<R>(it) } ?: ApiResponse(transform(value as T))

    /**
     * Returns the value, or throws RemoteException with the server's error code.
     */
    @Suppress("UNCHECKED_CAST")
    fun unwrap(): T {
        error?.let { throw RemoteException(it.code, it.reason) }
        return value as T
    }
}
