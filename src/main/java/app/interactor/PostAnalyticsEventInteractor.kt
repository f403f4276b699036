/*
 * Sends analytics events to the analytics repository. The execute path tracks the event stored by
 * withEvent, while invoke and postEvent launch a coroutine in the base class scope that runs
 * trackEvent through doAction and return at once.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.AnalyticsRepository
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import kotlinx.coroutines.launch
import result.AssignmentResult

class PostAnalyticsEventInteractor(
    private val analyticsRepository: AnalyticsRepository
) : BaseUseCase<Unit>() {
    /**
     * Set only by withEvent; execute throws if withEvent was never called.
     */
    private lateinit var event: AnalyticsEvent

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        analyticsRepository.trackEvent(event)
        return ResultWrapper.success(Unit)
    }

    fun withEvent(event: AnalyticsEvent) = apply { this.event = event }

    fun postEvent(analyticsEvent: AnalyticsEvent) = invoke(analyticsEvent)

    operator fun invoke(analyticsEvent: AnalyticsEvent) {
        scope.launch {
            // The empty collect only drives the flow so that the tracking runs.
            doAction { analyticsRepository.trackEvent(analyticsEvent) }.collect { }
        }
    }
}
