/*
 * Drives the accounts screen end to end under Robolectric. Each test starts the app with launch
 * and waits with runUntil until the root controller changes. It then acts through the screen's
 * view model or through composed nodes, and checks the result in the test server's state, the
 * device AccountManager and the session repository. The started app is kept in a field so that
 * teardown can stop it. accountsScreen and profileTab are the two ways into the screen: the splash
 * after start, or the shell's profile tab. loggedOut checks the end state shared by logging out
 * and by deleting the account in use.
 */
package app.accounts

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.main.RootController
import app.profile.ProfileController
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.jalberix.bravaro.pushes.FirebasePushService
import com.jalberix.bravaro.presentation.AppStart
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.server.ServerState
import standin.server.ServiceError

/** The accounts screen and its view model, through MainActivity and the graph against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountsScreenTest {
    /**
     * Set by launch so that stop() can shut the app down; stop() uses !!, so a test that never
     * calls launch fails in teardown.
     */
    private var start: AppStart? = null

    /**
     * The empty rule sets no content of its own; the tests use it to find and click the nodes the
     * app composes and to wait until composition is idle.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun stop() = start!!.stop()

    /**
     * With the defaults the app starts with a token and with the first start done, which these
     * tests use to reach the main shell. token = null starts with no account, and firstStartDone =
     * false makes the splash open the accounts screen.
     */
    private fun launch(token: String? = "demo-token", firstStartDone: Boolean = true) = AppStart(token, firstStartDone).also { start = it }

    /**
     * Only accounts of the app's own account type are returned; the delete test compares these
     * with what the screen lists.
     */
    private fun accounts(start: AppStart) = AccountManager.get(start.app).getAccountsByType(start.app.getString(R.string.account_type))

    /** The accounts screen the splash opened, once its list is loaded. */
    private fun accountsScreen(start: AppStart): AccountListViewModel {
        assertTrue(start.runUntil { start.root is AccountsController })
        val viewModel = (start.root as AccountsController).viewModel
        // Loaded means at least one account or the noAccounts flag, so the wait ends both when
        // there are accounts and when there are none.
        assertTrue(start.runUntil { viewModel.stateFlow.value.accounts.isNotEmpty() || viewModel.stateFlow.value.noAccounts })
        return viewModel
    }

    @Test
    fun firstStartListsTheAccountsAndALoginOpensTheMainShell() {
        val start = launch(firstStartDone = false)
        val viewModel = accountsScreen(start)

        // single() needs exactly the one account that the launch token created; with none or with
        // more, the test fails here.
        viewModel.handleUiEvent(AccountAction.Login(viewModel.stateFlow.value.accounts.single()))
        assertTrue(start.runUntil { start.root is RootController })
        assertFalse("the first start is over", start.app.data.streamsRepository.isMuted())
    }

    @Test
    fun deniedLoginIsShown() {
        val start = launch(firstStartDone = false)
        val viewModel = accountsScreen(start)
        // The login route is replaced only after the list has loaded, so only the login request
        // throws ACCESS_DENIED.
        start.server.register("token/login") { throw ServiceError(ServiceError.ACCESS_DENIED) }

        viewModel.handleUiEvent(AccountAction.Login(viewModel.stateFlow.value.accounts.single()))
        assertTrue(start.runUntil { viewModel.stateFlow.value.accessDenied })
    }

    @Test
    fun noAccountIsShownWhenThereIsNone() {
        val viewModel = accountsScreen(launch(token = null))
        assertTrue(viewModel.stateFlow.value.noAccounts)
    }

    /** The main shell's profile tab (the menu's last entry): the accounts screen in the shell. */
    private fun profileTab(start: AppStart): ProfileController {
        assertTrue(start.runUntil { start.root is RootController })
        start.tapMenu(6)
        // Waiting first for the attached view and then for compose idle makes sure the LOG OUT and
        // Delete nodes exist before any click.
        assertTrue(start.runUntil { start.find<ProfileController>()?.view?.isAttachedToWindow == true })
        compose.waitForIdle()
        return start.find<ProfileController>()!!
    }

    /** The app is where a logout leads: the accounts screen alone, the shell and the session gone. */
    private fun loggedOut(start: AppStart, session: String) {
        // The screen moves on from its composition, which the test rule's clock drives.
        assertTrue(start.runUntil { compose.waitForIdle(); start.root?.javaClass == AccountsController::class.java })
        // The shell's RootController must be gone, not just hidden under the accounts screen.
        assertEquals(null, start.find<RootController>())
        assertTrue("core/logout" in start.server.calls)
        assertTrue(session !in start.server.state.sessions)
        assertEquals("", start.app.data.sessionRepository.getSessionToken())
    }

    @Test
    fun logoutFromTheProfileTabEndsTheSessionOnTheAccountsScreen() {
        val start = launch()
        profileTab(start)
        // Read before the click, because logging out replaces the stored token.
        val session = start.app.data.sessionRepository.getSessionToken()

        compose.onNodeWithText("LOG OUT").performClick()
        loggedOut(start, session)
    }

    /** After a switch to a second account, deleting the first leaves the session; deleting the one in use ends it. */
    @Test
    fun deletingAnotherAccountKeepsTheSessionAndDeletingTheOneInUseEndsIt() {
        val start = launch()
        // A second user on the server, with its own token and a matching device account. The
        // account name is the user name joined to the server url, and it carries the base url
        // extra and a full-access token, so the profile tab lists two accounts.
        start.server.state.users.add(ServerState.User(2, "piet", resourceId = 100))
        start.server.state.tokens.add(ServerState.Token("piet-token", 2))
        val piet = Account("piet\\${start.server.url}", start.app.getString(R.string.account_type))
        AccountManager.get(start.app).addAccountExplicitly(piet, null, Bundle().apply { putString("key_base_url_extra", start.server.url) })
        AccountManager.get(start.app).setAuthToken(piet, "token_type_full_access", "piet-token")
        profileTab(start)
        // The current shell is kept so the wait below can tell the new RootController after the
        // switch from the old one.
        val shell = start.root
        compose.onNodeWithText(piet.name).performClick()
        assertTrue(start.runUntil { start.root is RootController && start.root !== shell })

        val viewModel = profileTab(start).viewModel
        val session = start.app.data.sessionRepository.getSessionToken()
        // The first Delete belongs to the first account, which is not the one in use after the
        // switch. The expected list afterwards is only piet, and the session and the shell stay.
        compose.onAllNodesWithText("Delete")[0].performClick()
        assertTrue(start.runUntil { compose.waitForIdle(); viewModel.stateFlow.value.accounts == listOf(piet) })
        assertEquals(listOf(piet), accounts(start).toList())
        assertEquals(session, start.app.data.sessionRepository.getSessionToken())
        assertTrue(start.root is RootController && session in start.server.state.sessions)

        // Only piet's row is left, so there is a single Delete node; deleting the account in use
        // ends the session like a logout.
        compose.onNodeWithText("Delete").performClick()
        loggedOut(start, session)
        assertEquals(0, accounts(start).size)
    }

    @Test
    @Config(shadows = [PlayServicesPresent::class])
    fun aPushTokenStoredBeforeLoginIsRegisteredAfterIt() {
        val start = launch(firstStartDone = false)
        val viewModel = accountsScreen(start)
        // The service is created and given a new token before any login. The token is then stored
        // in preferences, but no mobile app is on the server until the login registers it for user
        // 1.
        Robolectric.buildService(FirebasePushService::class.java).create().get().onNewToken("push-token")
        assertTrue(start.runUntil { start.app.data.appPreferences.getPushToken() == "push-token" })
        assertTrue(start.server.state.mobileApps.isEmpty())

        viewModel.handleUiEvent(AccountAction.Login(viewModel.stateFlow.value.accounts.single()))
        assertTrue(start.runUntil { start.root is RootController && start.server.state.mobileApps.any { it.token == "push-token" && it.userId == 1L } })
    }

    /** The device has Play services (the push token is read only then). */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        /**
         * Robolectric calls this in place of the real method, so availability is always
         * ConnectionResult.SUCCESS.
         */
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }
}
