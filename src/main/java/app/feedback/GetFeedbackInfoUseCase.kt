package app.feedback

import app.repository.SessionRepository
import core.BaseUseCase
import core.Resource
import result.AssignmentResult
import ui.AppFeatureFlags
import ui.AppIdentity

/**
 * Who the feedback comes from: the user, the server and the app with its version. The track setup
 * takes it and asks nothing of it.
 */
class GetFeedbackInfoUseCase(private val sessionRepository: SessionRepository) : BaseUseCase<String>() {
    override suspend fun execute(): Resource<AssignmentResult, String> = Resource.success(
        "${sessionRepository.getCurrentUser().name}@${AppIdentity.instance.getBaseUrl()} " +
            "${AppFeatureFlags.getAppName()} ${AppFeatureFlags.getAppVersion()}"
    )
}
