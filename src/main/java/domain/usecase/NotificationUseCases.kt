/*
 * Sends a notification template to the server. The caller first sets the template by invoking the
 * use case; execute then runs the subclass's save inside serverCall, which supplies the session
 * id. Subclasses choose only the repository call: create stamps the account id on the template,
 * update sends it as it is.
 */
package domain.usecase

import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.NotificationTemplate
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import notifications.NotificationTemplateRepository
import notifications.serverCall
import result.AssignmentResult

/**
 * Saves a notification template: useCase(template) then doOnResult { }; the result is true once
 * the server has it.
 */
abstract class SaveNotificationUseCase(private val session: SessionRepository) : BaseUseCase<Boolean>() {

    /**
     * Kept between invoke and execute; it stays null until invoke runs, and then execute returns
     * NoInput.
     */
    private var template: NotificationTemplate? = null

    operator fun invoke(template: NotificationTemplate) = apply { this.template = template }

    protected abstract fun save(template: NotificationTemplate, sid: String)

    override suspend fun execute(): Resource<AssignmentResult, Boolean> {
        // Without a template, no server call is made.
        val template = template ?: return ResultWrapper.error(AssignmentResult.NoInput)
        return serverCall(session) { sid ->
            save(template, sid)
            true
        }
    }
}

/** Creates the template on the user's account. */
class CreateNotificationUseCase(
    private val session: SessionRepository,
    private val repository: NotificationTemplateRepository
) : SaveNotificationUseCase(session) {

    /**
     * copy gives a new template whose resourceId is the session's account id; the caller's
     * instance keeps its own resourceId.
     */
    override fun save(template: NotificationTemplate, sid: String) =
        repository.create(template.copy(resourceId = session.getAccountId()), sid)
}

/** Saves the changes of an existing template. */
class UpdateNotificationUseCase(
    session: SessionRepository,
    private val repository: NotificationTemplateRepository
) : SaveNotificationUseCase(session) {

    /**
     * The template goes out with whatever resourceId it already holds.
     */
    override fun save(template: NotificationTemplate, sid: String) = repository.update(template, sid)
}
