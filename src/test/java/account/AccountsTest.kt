/*
 * Robolectric tests of account login, removal and logout using a DataGraph whose server and data
 * members they call. Each test starts with one system account carrying the server URL and a
 * full-access token and stops the graph afterwards; await runs each use case on an IO coroutine
 * and turns its failure into an AssertionError.
 */
package account

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.poweriotsolutions.powernav.R
import core.BaseUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import local.DataGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import result.AssignmentResult

@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    private val graph = DataGraph()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val accountType = activity.getString(R.string.account_type)
    private val accounts = graph.data.accountRepository(activity, accountType)

    init {
        // The account the web login leaves behind: its server and the token from the server.
        val account = Account("demo\\${graph.server.url}", accountType)
        // The server URL goes in the account's user data; the account has no password.
        AccountManager.get(activity).addAccountExplicitly(account, null, Bundle().apply { putString("key_base_url_extra", graph.server.url) })
        AccountManager.get(activity).setAuthToken(account, "token_type_full_access", "demo-token")
    }

    @After
    fun stop() = graph.stop()

    /** Runs a use case off the main thread while the main looper delivers AccountManager's callbacks. */
    private fun <T> await(useCase: BaseUseCase<T>): T {
        // The test thread polls instead of blocking, idling the main looper each pass and then
        // sleeping 5 ms, until the job finishes.
        val result = CoroutineScope(Dispatchers.IO).async { useCase.execute() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The left branch of fold is the failure; the right one is the value.
        return runBlocking { result.await() }.fold({ throw AssertionError("use case failed: $it") }, { it })
    }

    @Test
    fun switchingToAnAccountLogsInWithItsToken() {
        // single also asserts that exactly one account is loaded.
        val account = await(LoadAccountsUseCase(accounts).execute(true)).single()
        val token = await(LoadAccountTokenUseCase(accounts).execute(account.name))
        val session = graph.run(graph.data.loginUseCase().execute(token, true))

        assertEquals("demo-token", token)
        assertEquals(1L, graph.server.state.sessions.getValue(session.sessionId).userId)
        // A token the server no longer takes sends the account back to the web login.
        val refused = runBlocking(Dispatchers.IO) { graph.data.loginUseCase().execute("revoked-token").execute() }
        // fold maps a success to null, so a login that is taken fails this assertion.
        assertEquals(AssignmentResult.Cancelled, refused.fold({ it }, { null }))
    }

    @Test
    fun deletingAnAccountRemovesIt() {
        val account = await(LoadAccountsUseCase(accounts).execute(true)).single()
        await(RemoveAccountUseCase(accounts).execute(account))

        assertTrue(await(LoadAccountsUseCase(accounts).execute(true)).isEmpty())
    }

    @Test
    fun logoutEndsTheServerSessionAndClearsTheAccounts() {
        val sessionId = graph.login()
        await(graph.data.logoutUseCase(accounts).execute(true))

        // Logout must reach the server, end the session there, clear the stored token and remove
        // every account of this type.
        assertTrue("core/logout" in graph.server.calls)
        assertTrue(sessionId !in graph.server.state.sessions)
        assertEquals("", graph.data.sessionRepository.getSessionToken())
        assertEquals(0, AccountManager.get(activity).getAccountsByType(accountType).size)
    }
}
