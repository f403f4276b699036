/*
 * Wraps repository calls so that failures reach callers as AppException: existing ones pass
 * through, and others are wrapped with their message and cause.
 */
package com.jalberix.bravaro.data.repository

import app.core.AppException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The base of the repositories: a failure inside a call reaches the caller as AppException.
 */
abstract class BaseRepository {

    fun <R> execute(block: () -> R): R =
        try {
            block()
        } catch (e: AppException) {
            throw e
        } catch (e: Exception) {
            throw AppException(e.message, e)
        }

    /**
     * safeCall and safeExecute only delegate to execute.
     */
    fun <R> safeCall(block: () -> R): R = execute(block)

    fun <R> safeExecute(block: () -> R): R = execute(block)

    suspend fun <R> executeSuspend(block: suspend () -> R): R =
        try {
            block()
        } catch (e: AppException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw AppException(e.message, e)
        }
}
