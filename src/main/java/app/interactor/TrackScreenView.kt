package app.interactor

import app.repository.AnalyticsRepository
import core.BaseUseCase
import core.ResultWrapper

/**
 * Use case that tracks a screen visit
 */
class TrackScreenView constructor(
        private val analyticsRepository: AnalyticsRepository
) : BaseUseCase<Any?>() {

    private lateinit var screenName: String

    override suspend fun execute(): ResultWrapper<Any?> {
        // Calling execute before setScreenName throws because the field is lateinit.
        analyticsRepository.trackScreen(screenName)
        return ResultWrapper.success(Unit)
    }

    fun setScreenName(
            screenName: String
    ): TrackScreenView {
        this.screenName = screenName
        return this
    }
}
