package hn

import account.LoginUseCase
import androidx.test.core.app.ApplicationProvider
import api.HttpClient
import app.session.SessionApiClient
import app.session.SessionRepository as SessionRemote
import app.session2.SessionRepository
import com.jalberix.bravaro.local.database.AppDatabase
import com.jalberix.bravaro.local.preferences.PreferencesStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import remote.batch.RemoteBatchClient
import standin.server.StandInServer
import ui.AppIdentity
import ui.UrlHelper

/**
 * The stand-in server started and the demo user logged in, the session kept in a session store.
 */
class GeoTestSession {
    val server = StandInServer().start()
    val session: SessionRepository

    init {
        AppIdentity.useServer(server.url)
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val db = AppDatabase.build(context, null)
        session = SessionRepository(PreferencesStore(context), db.itemDao(), db.notificationDao(), db.monitoringDao(), db.trackDao())
        val remote = SessionRemote(SessionApiClient(HttpClient()), RemoteBatchClient(HttpClient()), UrlHelper())
        runBlocking(Dispatchers.IO) { LoginUseCase(remote, session).withToken("demo-token").execute() }
    }
}

/**
 * Runs the main looper until the condition holds (work done on IO posts its results there).
 */
fun awaitMain(condition: () -> Boolean) {
    repeat(250) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        Thread.sleep(20)
    }
    assertTrue("condition not reached", condition())
}
