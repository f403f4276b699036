package local

import app.interactor.SaveBatchInteractor
import core.BaseUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer

/**
 * The data graph against a started stand-in server, with an in-memory database.
 */
class DataGraph {
    val server = StandInServer().start()
    val data = LocalComponent(RuntimeEnvironment.getApplication(), server.url, databaseName = null)

    /** Runs a use case off the main thread and returns its value; a failure fails the test. */
    fun <T> run(useCase: BaseUseCase<T>): T =
        runBlocking(Dispatchers.IO) { useCase.execute() }.fold({ throw AssertionError("use case failed: $it") }, { it })

    /** Runs repository calls off the main thread, as the use cases do. */
    fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Logs in with the demo token and loads the post-login data and the units. */
    fun login(): String {
        val session = run(data.loginUseCase().withToken("demo-token"))
        run(SaveBatchInteractor(data.sessionRepository, data.unitGroupRepository, data.analyticsRepository))
        return session.sessionId
    }

    fun stop() {
        server.stop()
        data.database.close()
    }
}
