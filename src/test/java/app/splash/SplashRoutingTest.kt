package app.splash

import app.accounts.AccountsController
import app.main.RootController
import com.jalberix.bravaro.presentation.AppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {

    @Test
    fun storedTokenLogsInAndOpensTheMainShell() {
        val start = AppStart()
        try {
            assertTrue(start.runUntil { start.root is RootController })
            // The token login went to the server and its session is kept in the session store.
            assertTrue("token/login" in start.server.calls)
            val session = start.app.data.sessionRepository.getSessionToken()
            assertEquals(1L, start.server.state.sessions.getValue(session).userId)
        } finally {
            start.stop()
        }
    }

    @Test
    fun refusedTokenOpensTheLogin() {
        val start = AppStart(token = "revoked-token")
        try {
            assertTrue(start.runUntil { start.root is AccountsController })
            assertEquals("", start.app.data.sessionRepository.getSessionToken())
        } finally {
            start.stop()
        }
    }

    @Test
    fun unreachableServerLeavesTheSplashForTheAccounts() {
        // Frames wait for the clock, so the launch returns even while the splash's spinner runs.
        ShadowChoreographer.setPaused(true)
        val start = AppStart(serverDown = true)
        try {
            // The token login fails with a network error; after one retry the stored accounts open.
            assertTrue(start.runUntil { start.root is AccountsController })
        } finally {
            start.stop()
        }
    }
}
