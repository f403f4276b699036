/*
 * Tests SessionRepository against a local test server: token login and logout, auth-hash login,
 * refusal of an unknown token, and reuse of a created video token. The constructor registers the
 * server URL with AppIdentity before any test calls the repository. The server is stopped after
 * each test.
 */
package app.session

import api.HttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.batch.RemoteBatchClient
import standin.server.StandInServer
import ui.AppIdentity
import ui.RemoteException
import ui.UrlHelper

@RunWith(RobolectricTestRunner::class)
class SessionLoginTest {

    private val server = StandInServer().start()
    private val sessions = SessionRepository(SessionApiClient(HttpClient()), RemoteBatchClient(HttpClient()), UrlHelper())

    init {
        AppIdentity.useServer(server.url)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun tokenLoginOpensASessionAndLogoutEndsIt() {
        val session = sessions.createSession("app.id", 120, "demo-token")

        assertEquals(1L, session.user.id)
        assertEquals(listOf(201L, 202L), session.user.property.mobileMonitoringUnitIds)
        assertTrue(session.sessionId in server.state.sessions)

        // Logging out removes the session from the server's state, not only from the app.
        sessions.clearSessionKey(session.sessionId)
        assertFalse(session.sessionId in server.state.sessions)
    }

    @Test
    fun authHashLoginAndBadToken() {
        assertEquals(1L, sessions.loginSession("app.id", "demo-auth-hash").user.id)
        try {
            sessions.createSession("app.id", 120, "no-such-token")
            fail("a bad token must be refused")
        } catch (e: RemoteException) {
            // A refused token surfaces as a RemoteException with code 8.
            assertEquals(8, e.code)
        }
    }

    @Test
    fun videoTokenIsCreatedOnceAndReused() {
        val sid = sessions.createSession("app.id", 120, "demo-token").sessionId
        // The second getSessionValue call must return the same value, and the server must hold
        // exactly one token with that value, issued for the video service.
        val created = sessions.getSessionValue(1, sid)

        assertEquals(created, sessions.getSessionValue(1, sid))
        assertEquals("Video service", server.state.tokens.single { it.h == created }.app)
    }
}
