package notifications

import android.os.Looper
import local.DataGraph
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * The data graph logged in to the stand-in (demo user, resource 100), and the notification
 * templates repository made from its API.
 */
class NotificationGraph {
    val graph = DataGraph().also { it.login() }
    val server = graph.server
    val data = graph.data
    val session = data.sessionRepository
    val repository = NotificationTemplateRepository(data.notificationApi, data.batchRemote, data.urlHelper)

    fun stop() = graph.stop()
}

/**
 * An interface answered by member name, where a test sets what a repository answers.
 */
inline fun <reified T> fake(crossinline answer: (name: String, args: Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        answer(method.name, args ?: emptyArray())
    } as T

/** Runs the main looper (results of use cases arrive there) until done, for at most 5 s. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
