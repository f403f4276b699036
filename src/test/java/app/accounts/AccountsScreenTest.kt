package app.accounts

import android.accounts.AccountManager
import app.main.RootController
import com.jalberix.bravaro.presentation.AppStart
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.ServiceError

/** The accounts screen and its view model, through MainActivity and the graph against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountsScreenTest {
    private var start: AppStart? = null

    @After
    fun stop() = start!!.stop()

    private fun launch(token: String? = "demo-token", firstStartDone: Boolean = true) = AppStart(token, firstStartDone).also { start = it }

    private fun accounts(start: AppStart) = AccountManager.get(start.app).getAccountsByType(start.app.getString(R.string.account_type))

    /** The accounts screen the splash opened, once its list is loaded. */
    private fun accountsScreen(start: AppStart): AccountListViewModel {
        assertTrue(start.runUntil { start.root is AccountsController })
        val viewModel = (start.root as AccountsController).viewModel
        assertTrue(start.runUntil { viewModel.stateFlow.value.accounts.isNotEmpty() || viewModel.stateFlow.value.noAccounts })
        return viewModel
    }

    @Test
    fun firstStartListsTheAccountsAndALoginOpensTheMainShell() {
        val start = launch(firstStartDone = false)
        val viewModel = accountsScreen(start)

        viewModel.handleUiEvent(AccountAction.Login(viewModel.stateFlow.value.accounts.single()))
        assertTrue(start.runUntil { start.root is RootController })
        assertFalse("the first start is over", start.app.data.streamsRepository.isMuted())
    }

    @Test
    fun deniedLoginIsShown() {
        val start = launch(firstStartDone = false)
        val viewModel = accountsScreen(start)
        start.server.register("token/login") { throw ServiceError(ServiceError.ACCESS_DENIED) }

        viewModel.handleUiEvent(AccountAction.Login(viewModel.stateFlow.value.accounts.single()))
        assertTrue(start.runUntil { viewModel.stateFlow.value.accessDenied })
    }

    @Test
    fun noAccountIsShownWhenThereIsNone() {
        val viewModel = accountsScreen(launch(token = null))
        assertTrue(viewModel.stateFlow.value.noAccounts)
    }

    @Test
    fun deletingTheActiveAccountWithLogoutLogsOut() {
        val start = launch()
        assertTrue(start.runUntil { start.root is RootController })
        val viewModel = start.activity.appComponent.getAccountListViewModel()

        viewModel.handleUiEvent(AccountAction.DeleteAccount(accounts(start).single(), true))
        assertTrue(start.runUntil { viewModel.stateFlow.value.logoutSuccess })
        assertEquals(0, accounts(start).size)
    }

    @Test
    fun logoutEndsTheSession() {
        val start = launch()
        assertTrue(start.runUntil { start.root is RootController })
        val session = start.app.data.sessionRepository.getSessionToken()
        val viewModel = start.activity.appComponent.getAccountListViewModel()

        viewModel.handleUiEvent(AccountAction.Logout(false))
        assertTrue(start.runUntil { viewModel.stateFlow.value.logoutSuccess })
        assertTrue(session !in start.server.state.sessions)
        assertEquals("", start.app.data.sessionRepository.getSessionToken())
    }
}
