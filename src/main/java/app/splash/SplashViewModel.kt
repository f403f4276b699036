/*
 * Drives app startup as a chain of callback-based use cases, each result folded into a failure
 * branch and a success branch that picks the next step. start either logs in with an auth hash or
 * runs the first-start, migration and session checks, which lead through active-account, token and
 * login steps to the main, login, setup or home screen. start resets the two retry flags that the
 * whole chain shares, and also sends a one-time font-scale analytics event.
 */
package app.splash

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.interactor.GetAppSettingFlag
import app.interactor.GetAppSettingValue
import app.interactor.MarkAppFlagTrue
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SaveBatchInteractor
import app.ui.AppNavigator
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppAccount
import account.CheckSessionUseCase
import account.LoadAccountTokenUseCase
import account.LoadAccountsUseCase
import account.LoadActiveAccountUseCase
import account.LoginUseCase
import account.LoginWithAuthHashUseCase
import account.LogoutUseCase
import qk.IsMigrationNeededUseCase
import result.AssignmentResult

class SplashViewModel(
    private val application: Application,
    private val login: LoginUseCase,
    private val loginWithAuthHash: LoginWithAuthHashUseCase,
    private val logout: LogoutUseCase,
    private val loadAccountToken: LoadAccountTokenUseCase,
    private val loadAccounts: LoadAccountsUseCase,
    private val loadActiveAccount: LoadActiveAccountUseCase,
    private val isFirstStart: GetAppSettingFlag,
    private val isFontScaleEventSent: GetAppSettingValue,
    private val setScaleFactorEventSent: MarkAppFlagTrue,
    private val checkSession: CheckSessionUseCase,
    private val isMigrationNeeded: IsMigrationNeededUseCase,
    private val doPostInitialization: SaveBatchInteractor,
    private val appNavigator: AppNavigator,
    private val postAnalyticsPostEvent: PostAnalyticsEventInteractor
) : AndroidViewModel(application) {

    /**
     * Set only on the first-start branch and passed to openHome and openSetup as their first-start
     * argument; it never changes which step runs next.
     */
    private var isRetry = false

    /**
     * Limits NetworkError handling to one reloadActiveAccount retry per start.
     */
    private var isNetworkRetried = false

    /**
     * Resetting both flags here gives every call, including one from a recreated controller view,
     * fresh first-start state and its own network retry.
     */
    fun start(authHash: String) {
        isRetry = false
        isNetworkRetried = false
        if (authHash.isNotEmpty()) {
            startAuthHashLogin(authHash)
        } else {
            checkFirstStart()
            // The safe-call chain yields null if resources or configuration is null, and
            // sendFontScaleEvent then posts nothing.
            val scaleFactor = application.resources?.configuration?.fontScale
            checkFontScaleEvent(scaleFactor)
        }
    }

    private fun checkFontScaleEvent(scaleFactor: Float?) {
        // A failure reading the stored flag is ignored, so the event is neither sent nor marked.
        isFontScaleEventSent.execute { result ->
            result.fold(
                { },
                { isEventSent ->
                    sendFontScaleEvent(scaleFactor, isEventSent)
                }
            )
        }
    }

    private fun startAuthHashLogin(authHash: String) {
        // A failed hash login falls back to the normal first-start check; a failed
        // post-initialization is handled like any other failure.
        loginWithAuthHash.withAuthHash(authHash).execute { result ->
            result.fold(
                { checkFirstStart() },
                {
                    doPostInitialization.execute { initResult ->
                        initResult.fold(
                            { failure -> handleFailure(failure) },
                            {
                                openMainScreen()
                            }
                        )
                    }
                }
            )
        }
    }

    private fun checkFirstStart() {
        // A failed flag read skips both the first-start and migration checks and goes straight to
        // the session check.
        isFirstStart.execute { result ->
            result.fold(
                { checkSession() },
                { isFirstStart ->
                    isMigrationNeeded.execute { migrationResult ->
                        migrationResult.fold(
                            { checkSession() },
                            { needed ->
                                when {
                                    // Migration is checked before first start, so when both hold
                                    // the user is logged out and isRetry stays false; a failed
                                    // logout falls back to checkSession instead of loading the
                                    // account.
                                    needed -> {
                                        logout.withParams(false).execute { logoutResult ->
                                            logoutResult.fold(
                                                { checkSession() },
                                                { loadActiveAccount() }
                                            )
                                        }
                                    }

                                    // Only here does isRetry become true, so a first launch
                                    // without migration reaches setup or home with the first-start
                                    // argument set.
                                    isFirstStart -> {
                                        isRetry = true
                                        loadAccounts()
                                    }

                                    else -> checkSession()
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    private fun checkSession() {
        loadActiveAccount.execute { }
        // A failed session check logs out and rebuilds the session from the active account; a
        // valid session goes straight to the main screen.
        checkSession.execute { result ->
            result.fold(
                {
                    logout.withParams(false).execute { logoutResult ->
                        logoutResult.fold(
                            { failure -> handleFailure(failure) },
                            { loadActiveAccount() }
                        )
                    }
                },
                { openMainScreen() }
            )
        }
    }

    /**
     * With no active account the flow falls back to the stored accounts list; otherwise it
     * continues with that account's token.
     */
    private fun loadActiveAccount() {
        loadActiveAccount.execute { result ->
            result.fold(
                { loadAccounts() },
                { appAccount -> fetchAccountToken(appAccount) }
            )
        }
    }

    private fun fetchAccountToken(appAccount: AppAccount) {
        // A failed token lookup sends the user to the login screen directly rather than through
        // handleFailure.
        loadAccountToken.withAccountName(appAccount.name).execute { result ->
            result.fold(
                { openLoginScreen() },
                { token -> loginWithAccountToken(token) }
            )
        }
    }

    /**
     * Called only from the NetworkError retry; unlike loadActiveAccount, it logs out before
     * fetching the token again.
     */
    private fun reloadActiveAccount() {
        loadActiveAccount.execute { result ->
            result.fold(
                { loadAccounts() },
                { appAccount ->
                    logout.withParams(false).execute { logoutResult ->
                        logoutResult.fold(
                            { },
                            { fetchAccountToken(appAccount) }
                        )
                    }
                }
            )
        }
    }

    private fun loadAccounts() {
        loadAccounts.execute { result ->
            result.fold(
                { failure -> handleFailure(failure) },
                { appAccounts ->
                    if (appAccounts.isEmpty()) {
                        openSetupScreen(isRetry)
                    } else {
                        openHomeScreen(isRetry)
                    }
                }
            )
        }
    }

    /**
     * Same tail as the auth-hash login: post-initialization must succeed after login before the
     * main screen opens, and either failure goes to handleFailure.
     */
    private fun loginWithAccountToken(token: String) {
        login.withToken(token).execute { result ->
            result.fold(
                { failure -> handleFailure(failure) },
                {
                    doPostInitialization.execute { initResult ->
                        initResult.fold(
                            { failure -> handleFailure(failure) },
                            {
                                openMainScreen()
                            }
                        )
                    }
                }
            )
        }
    }

    private fun sendFontScaleEvent(scaleFactor: Float?, isEventSent: Boolean) {
        // Example: an unreported font scale of 1.3 posts the value "1.3"; the flag is set only
        // after a successful post, so a failed post is tried again on a later start.
        if (isEventSent.not() && scaleFactor != null) {
            postAnalyticsPostEvent
                .withEvent(AnalyticsEvent("font_scale_factor", "scale_factor", scaleFactor.toString()))
                .execute { result ->
                    result.fold(
                        { },
                        { setScaleFactorEventSent.execute { } }
                    )
                }
        }
    }

    private fun handleFailure(failure: AssignmentResult) {
        // Cancelled or Unassigned needs a fresh login, and NetworkError retries once. Any other
        // failure, or a repeated NetworkError, still opens home.
        when (failure) {
            is AssignmentResult.Cancelled,
            is AssignmentResult.Unassigned -> openLoginScreen()

            is AssignmentResult.NetworkError -> {
                // Example: a first NetworkError sets the flag and reloads the account; if the
                // retried chain fails with NetworkError again, home opens.
                if (!isNetworkRetried) {
                    isNetworkRetried = true
                    reloadActiveAccount()
                } else {
                    openHomeScreen(isRetry)
                }
            }

            else -> openHomeScreen(isRetry)
        }
    }

    private fun openHomeScreen(isFirstStart: Boolean) {
        // Navigator exceptions are printed rather than thrown out of the use-case callback;
        // openLoginScreen and openSetupScreen have no such guard.
        try {
            appNavigator.openHome(isFirstStart)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun openLoginScreen() {
        appNavigator.openLogin()
    }

    private fun openMainScreen() {
        try {
            appNavigator.openMainScreen()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun openSetupScreen(isFirstStart: Boolean) {
        appNavigator.openSetup(isFirstStart)
    }
}
