package core

import result.AssignmentResult

/**
 * The outcome of a use case: a failure or a value. The one result type of the app; ResultWrapper,
 * Resource2 and the single-argument forms of other packages name it.
 */
sealed class Resource<out F, out T> {

    data class Error<out F>(val failure: F) : Resource<F, Nothing>()

    data class Success<out T>(val value: T) : Resource<Nothing, T>()

    fun <R> fold(onError: (F) -> R, onSuccess: (T) -> R): R =
        when (this) {
            is Error -> onError(failure)
            is Success -> onSuccess(value)
        }

    fun <R> handle(handleError: (F) -> R, handleResult: (T) -> R): R = fold(handleError, handleResult)

    fun <R> either(onError: (F) -> R, onSuccess: (T) -> R): R = fold(onError, onSuccess)

    fun <R> load(onError: (F) -> R, onSuccess: (T) -> R): R = fold(onError, onSuccess)

    companion object {
        fun <T> success(value: T): Resource<AssignmentResult, T> = Success(value)

        fun <T> wrap(value: T): Resource<AssignmentResult, T> = Success(value)

        fun error(failure: AssignmentResult): Resource<AssignmentResult, Nothing> = Error(failure)

        fun failure(failure: AssignmentResult): Resource<AssignmentResult, Nothing> = Error(failure)
    }
}

typealias ResultWrapper<T> = Resource<AssignmentResult, T>

typealias Resource2<F, T> = Resource<F, T>
