/*
 * Each use case takes its input through withParams; execute then checks that input and runs the
 * repository call inside serverCall. serverCall supplies the session id and turns failures into
 * AssignmentResult errors. Templates are read using the account id as the resource.
 */
package notifications

import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.NotificationTemplate
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult
import ui.RemoteException
import java.io.IOException

/**
 * The notification templates of the user's account.
 */
class GetNotificationTemplatesUseCase(
    private val session: SessionRepository,
    private val repository: NotificationTemplateRepository
) : BaseUseCase<List<NotificationTemplate>>() {

    override suspend fun execute(): Resource<AssignmentResult, List<NotificationTemplate>> =
        serverCall(session) { sid -> repository.getTemplates(session.getAccountId(), sid) }
}

/**
 * Switches a template on or off. The result is (enabled, template id, resource id).
 */
class EnableNotificationUseCase(
    private val session: SessionRepository,
    private val repository: NotificationTemplateRepository
) : BaseUseCase<Triple<Boolean, Long, Long>>() {

    private var template: NotificationTemplate? = null
    private var enabled = false

    fun withParams(template: NotificationTemplate, enabled: Boolean) = apply {
        this.template = template
        this.enabled = enabled
    }

    override suspend fun execute(): Resource<AssignmentResult, Triple<Boolean, Long, Long>> {
        // Calling execute before withParams gives NoInput without any server call.
        val template = template ?: return ResultWrapper.error(AssignmentResult.NoInput)
        return serverCall(session) { sid ->
            repository.setEnabled(template, enabled, sid)
            // The Triple is built only after setEnabled returns.
            Triple(enabled, template.id, template.resourceId)
        }
    }
}

/**
 * Deletes the given templates in one server batch; if withParams was not called first, execute
 * gives NoInput.
 */
class DeleteNotificationTemplatesUseCase(
    private val session: SessionRepository,
    private val repository: NotificationTemplateRepository
) : BaseUseCase<Unit>() {

    private var templates: List<NotificationTemplate>? = null

    fun withParams(templates: List<NotificationTemplate>) = apply { this.templates = templates }

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        val templates = templates ?: return ResultWrapper.error(AssignmentResult.NoInput)
        return serverCall(session) { sid -> repository.delete(templates, sid) }
    }
}

/**
 * Runs a server call with the session's id: no session is Unauthorized, a refused call Unauthorized
 * (invalid session) or Empty, an unreachable server NetworkError.
 */
inline fun <T> serverCall(session: SessionRepository, block: (sid: String) -> T): Resource<AssignmentResult, T> {
    // A null or empty token stops here, before block runs.
    val sid = session.getSessionToken()?.takeIf { it.isNotEmpty() } ?: return ResultWrapper.error(AssignmentResult.Unauthorized)
    return try {
        ResultWrapper.success(block(sid))
    } catch (e: RemoteException) {
        // Code 1 (INVALID_SESSION) gives Unauthorized and any other code gives Empty. Exceptions
        // other than these two kinds pass up to the caller.
        ResultWrapper.error(if (e.code == INVALID_SESSION) AssignmentResult.Unauthorized else AssignmentResult.Empty)
    } catch (e: IOException) {
        ResultWrapper.error(AssignmentResult.NetworkError)
    }
}

/**
 * The RemoteException code that serverCall maps to Unauthorized.
 */
const val INVALID_SESSION = 1
