package notifications

import android.os.Looper
import api.HttpClient
import app.repository.SessionRepository
import app.session.SessionApiClient
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.remote.api.notifications.NotificationApiImpl
import org.robolectric.Shadows.shadowOf
import remote.batch.RemoteBatchClient
import standin.server.StandInServer
import ui.AppIdentity
import ui.UrlHelper
import java.lang.reflect.Proxy
import app.session.SessionRepository as SessionLogin

/**
 * An interface answered by member name, for repositories that have no implementation yet.
 */
inline fun <reified T> fake(crossinline answer: (name: String, args: Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        answer(method.name, args ?: emptyArray())
    } as T

/**
 * Logs in to the stand-in with the demo token; the session store gives that session, the user's
 * account (resource 100) and keeps what is set on it in stored.
 */
fun standInSession(server: StandInServer, stored: MutableMap<String, Any?> = mutableMapOf()): SessionRepository {
    AppIdentity.useServer(server.url)
    val session = SessionLogin(SessionApiClient(HttpClient()), RemoteBatchClient(HttpClient()), UrlHelper())
        .createSession("app.id", 120, "demo-token")
    return fake { name, args ->
        when (name) {
            "getSessionToken" -> session.sessionId
            "getAccountId" -> 100L
            "getUserId" -> session.user.id
            "getServerTimeAt" -> ServerTime(1_700_000_000)
            "setVersionCode" -> stored.put("versionCode", args[0])
            "getVersionCode" -> stored["versionCode"] ?: 0
            else -> error("not used here: $name")
        }
    }
}

fun templateRepository() = NotificationTemplateRepository(NotificationApiImpl(HttpClient()), RemoteBatchClient(HttpClient()), UrlHelper())

/** Runs the main looper (results of use cases arrive there) until done, for at most 5 s. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
