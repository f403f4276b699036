/*
 * Sets one analytics user property: setProperty stores a name and a value, and execute passes both
 * to the analytics repository and reports success. Both fields are lateinit, so execute throws if
 * setProperty was never called.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.AnalyticsRepository
import result.AssignmentResult

class SetAnalyticsPropertyInteractor(
    private val analyticsRepository: AnalyticsRepository
) : BaseUseCase<Unit>() {
    private lateinit var propertyName: String
    private lateinit var value: String

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        analyticsRepository.setUserProperty(propertyName, value)
        return ResultWrapper.success(Unit)
    }

    fun setProperty(propertyName: String, value: String) = apply {
        this.propertyName = propertyName
        this.value = value
    }
}
