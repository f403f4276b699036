package core

import app.core.AppException
import app.repository.AnalyticsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.AssignmentResult

/**
 * The base of the use cases: a use case overrides execute (or its other name run) and is started
 * with execute { result -> }, subscribe { } or launch(). The work runs on the IO dispatcher and the
 * result is delivered on the main thread; a failed call (AppException) is delivered as a
 * NetworkError.
 */
@Suppress("unused")
abstract class BaseUseCase<T>(analytics: AnalyticsRepository? = null) {

    val viewModelScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val scope: CoroutineScope
        get() = viewModelScope

    open suspend fun execute(): Resource<AssignmentResult, T> = run()

    open suspend fun run(): Resource<AssignmentResult, T> = execute()

    open suspend fun fetchChart(): Resource<AssignmentResult, T> = run()

    fun execute(onResult: (Resource<AssignmentResult, T>) -> Unit): Job =
        viewModelScope.launch {
            val result = try {
                withContext(Dispatchers.IO) { execute() }
            } catch (e: AppException) {
                Resource.error(AssignmentResult.NetworkError)
            }
            onResult(result)
        }

    fun subscribe(onResult: (Resource<AssignmentResult, T>) -> Unit): Job = execute(onResult)

    fun doOnResult(onResult: (Resource<AssignmentResult, T>) -> Unit): Job = execute(onResult)

    fun launch(): Job = execute { }

    fun <R> toFlow(block: suspend () -> R): Flow<Resource<AssignmentResult, R>> =
        flow<Resource<AssignmentResult, R>> { emit(Resource.Success(block())) }.flowOn(Dispatchers.IO)

    fun <R> resultFlow(block: suspend () -> R): Flow<Resource<AssignmentResult, R>> = toFlow(block)

    fun <R> doAction(block: suspend () -> R): Flow<Resource<AssignmentResult, R>> = toFlow(block)

    fun cancel() {
        viewModelScope.coroutineContext[Job]?.cancel()
    }

    companion object {
        /**
         * Starts a job that was created lazily; a job already running is left as it is.
         */
        fun start(job: Job?) {
            job?.start()
        }
    }
}
