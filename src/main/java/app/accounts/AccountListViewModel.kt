/*
 * Drives an account-picker screen by turning AccountAction events into chains of use-case calls
 * that add, remove, switch and log into accounts, and publishes each outcome as AccountListUiState
 * through stateFlow. Each step subscribes to a use case, folds the result (first lambda for
 * failure, second for the value) and starts the next step from inside that callback. loginMode and
 * forceLogin, stored by setLoginState, decide where these chains branch. A successful switch ends
 * in updateActiveAccountFor and runPostInitialization, which either navigate away or raise the
 * local-expiration state. Failure paths usually call clearLoading, which resets accountForLogin to
 * null.
 */
package app.accounts

import account.AddAccountUseCase
import account.LoadAccountTokenUseCase
import account.LoadAccountsUseCase
import account.LoadActiveAccountUseCase
import account.LoginUseCase
import account.LoginWithAuthHashUseCase
import account.LogoutUseCase
import account.RemoveAccountUseCase
import account.UpdateActiveAccountUseCase
import android.accounts.Account
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.interactor.GetAppSettingFlag
import app.interactor.ObserveCurrentUser
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SaveBatchInteractor
import app.res.styleable.Logger
import app.ui.AppNavigator
import com.google.firebase.FirebaseApp
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppAccount
import expiration.GetLocalExpirationInfoUseCase
import expiration.LocalExpirationInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import mapper.toAccount
import mapper.toAppAccount
import notifier.ExpirationNotifier
import result.AssignmentResult
import ui.AppFeatureFlags
import ui.AppIdentity

/**
 * Only loadUserData runs in viewModelScope; every other step runs inside a subscribe callback.
 * Each update writes uiState as a copy of its current value, so fields set by earlier steps
 * survive later ones.
 */
class AccountListViewModel(
    private val application: Application,
    private val loadUser: ObserveCurrentUser,
    private val addAccount: AddAccountUseCase,
    private val loadAccounts: LoadAccountsUseCase,
    private val loadActiveAccount: LoadActiveAccountUseCase,
    private val loadAccountToken: LoadAccountTokenUseCase,
    private val updateActiveAccount: UpdateActiveAccountUseCase,
    private val removeAccount: RemoveAccountUseCase,
    private val login: LoginUseCase,
    private val loginWithAuthHash: LoginWithAuthHashUseCase,
    private var logout: LogoutUseCase,
    private val doPostInitialization: SaveBatchInteractor,
    private val loadLocalExpirationInfo: GetLocalExpirationInfoUseCase,
    private val postAnalyticsEvent: PostAnalyticsEventInteractor,
    private val isFirstStart: GetAppSettingFlag,
    private val appNavigator: AppNavigator
) : AndroidViewModel(application) {

    /**
     * Every update replaces the value with a copy that changes only the named fields.
     */
    private val uiState = MutableStateFlow(AccountListUiState())
    val stateFlow: StateFlow<AccountListUiState> = uiState.asStateFlow()
    /**
     * Read after a forced list refresh: ACTIVE_LOGIN logs the active account in again, NEW_LOGIN
     * adds a new account, and any other value stops once the list is shown.
     */
    private var loginMode = AccountScreen.LIST
    /**
     * Starts as true until setLoginState changes it, and handleUiEvent passes the value current at
     * dispatch into most chains.
     */
    private var forceLogin = true

    /**
     * Replaces the whole state with defaults, dropping the accounts, every flag and
     * accountForLogin; the Retry action uses it.
     */
    fun resetState() {
        uiState.value = AccountListUiState()
    }

    /**
     * Resets only localExpired, so accessDenied, noAccounts and logoutSuccess keep their values.
     */
    fun clearError() {
        uiState.value = uiState.value.copy(localExpired = false)
    }

    /**
     * Back and ClearAll both go to loginAccount(null, forceLogin), and Dismiss only reloads the
     * list.
     */
    fun handleUiEvent(uiEvent: AccountAction) {
        when (uiEvent) {
            is AccountAction.Retry -> resetState()
            is AccountAction.Refresh -> loadUserData()
            is AccountAction.Dismiss -> loadAccounts(forceLogin)
            is AccountAction.Login -> switchAccount(uiEvent.account, forceLogin)
            is AccountAction.Back -> loginAccount(null, forceLogin)
            is AccountAction.LoginWithAuthHash -> loginByName(uiEvent.authHash)
            is AccountAction.DeleteAccount -> loginWithAccount(uiEvent.account, uiEvent.logout)
            is AccountAction.ClearAll -> loginAccount(null, forceLogin)
            is AccountAction.Logout -> logoutAccount(uiEvent.isSilent)
        }
    }

    /**
     * Only stores the two values and triggers no reload, so call it before the events whose chains
     * should use the new mode.
     */
    fun setLoginState(loginActiveAccount: AccountScreen, t: Boolean) {
        loginMode = loginActiveAccount
        forceLogin = t
    }

    /**
     * Logs in by hash, then runs the post-initialization batch and opens the main screen. A
     * failure at either step is ignored and leaves uiState unchanged.
     */
    private fun loginByName(authHash: String) {
        loginWithAuthHash.execute(authHash).subscribe { result ->
            result.fold(
                { err -> },
                {
                    doPostInitialization.subscribe { result ->
                        result.fold(
                            { err -> },
                            {
                                appNavigator.openMainScreen()
                            }
                        )
                    }
                }
            )
        }
    }

    /**
     * Removes accountL whether or not the active account loads. It compares accountL with the
     * active account only when that account loaded, and a failed removal leaves the state as it
     * was.
     */
    private fun loginWithAccount(accountL: Account, logout: Boolean) {
        loadActiveAccount.subscribe {
            it.fold(
                { failure ->
                    removeAccount.execute(accountL.toAppAccount()).subscribe {
                        // With no loadable active account, a successful removal is followed only
                        // by a list reload that uses the current forceLogin.
                        it.fold(
                            { failure -> },
                            { accounts ->
                                loadAccounts(forceLogin)
                            }
                        )
                    }
                },
                { account ->
                    removeAccount.execute(accountL.toAppAccount()).subscribe {
                        it.fold(
                            { failure -> },
                            { accounts ->
                                if (accountL.name == account.name && accountL.type == account.type && logout) {
                                    // Only when the deleted account is the active one (same name
                                    // and type) and the caller asked for logout, the Logout action
                                    // follows (its session ends, logoutSuccess is raised); any
                                    // other deletion just refreshes the list.
                                    logoutAccount(false)
                                } else {
                                    loadAccounts(forceLogin)
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    /**
     * Passes the negation of isRemove to the use case. When isRemove is false, logoutSuccess is
     * raised on failure as well as on success, so the UI learns the logout ended either way.
     * Example: Logout(isSilent = false) calls execute(true) and sets logoutSuccess = true, while
     * isSilent = true calls execute(false) and changes nothing.
     */
    private fun logoutAccount(isRemove: Boolean) {
        logout.execute(!isRemove).subscribe {
            it.fold(
                { failure ->
                    if (!isRemove) {
                        uiState.value =
                            uiState.value.copy(logoutSuccess = true)
                    }
                },
                {
                    if (!isRemove) {
                        uiState.value =
                            uiState.value.copy(logoutSuccess = true)
                    }
                }
            )
        }
    }

    /**
     * Each call launches another collector that lasts as long as viewModelScope. Every emitted
     * user overwrites currentUsername, and failures keep the previous name.
     */
    private fun loadUserData() {
        viewModelScope.launch {
            loadUser.observeUser().collect { user ->
                user.fold(
                    { failure -> },
                    { userResult ->
                        uiState.value =
                            uiState.value.copy(currentUsername = userResult.name)
                    }
                )
            }
        }
    }

    /**
     * Marks the account as accountForLogin before any work so the UI can show which account is
     * loading, then looks up its token by the mapped name. If the lookup fails, it falls back to
     * loginAccount with the account name.
     */
    private fun switchAccount(account: Account, forceLogin: Boolean) {
        setLoginAccount(account)
        loadAccountToken.execute(account.toAppAccount().name)
            .subscribe {
                it.fold(
                    { failure -> loginAccount(account.name, forceLogin) },
                    { token -> loginWithToken(token, account, forceLogin) }
                )
            }
    }

    /**
     * An empty token is handled like a failed token lookup and goes through loginAccount. Every
     * login failure is logged.
     */
    private fun loginWithToken(token: String, account: Account, forceLogin: Boolean) {
        setLoginAccount(account)
        if (token.isNotEmpty()) {
            login.execute(token, true).subscribe { result ->
                result.fold(
                    { failure ->
                        if (failure is AssignmentResult.Cancelled) {
                            loginAccount(account.name, true)
                        } else if (failure is AssignmentResult.Unassigned) {
                            clearLoading()
                            uiState.value = uiState.value.copy(accessDenied = true)
                        } else {
                            clearLoading()
                        }
                        Logger.log("Could not login by account token")
                    },
                    {
                        // Only a successful token login stores the account as active, and that
                        // leads on to post-initialization.
                        updateActiveAccountFor(account.toAppAccount())
                    }
                )
            }
        } else {
            loginAccount(account.name, forceLogin)
        }
    }

    /**
     * With forceLogin, an empty result sets noAccounts and leaves the previous accounts list in
     * place. Without it, an empty result sets accounts to an empty list. A failure only clears the
     * loading.
     */
    private fun loadAccounts(forceLogin: Boolean) {
        loadAccounts.execute(forceLogin).subscribe {
            it.fold(
                { failure ->
                    clearLoading()
                },
                { accounts ->
                    if (accounts.isEmpty() && forceLogin) {
                        uiState.value = uiState.value.copy(noAccounts = true)
                    } else {
                        val mappedAccounts = accounts.map { account -> account.toAccount() }
                        uiState.value = uiState.value.copy(accounts = mappedAccounts)
                        // Only a forced load continues, according to loginMode.
                        if (forceLogin) {
                            when (loginMode) {
                                AccountScreen.ACTIVE_LOGIN -> loadActiveAccount()
                                AccountScreen.NEW_LOGIN -> {
                                    loginAccount(null, true)
                                }

                                else -> {}
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * accountForLogin doubles as the loading marker that clearLoading removes.
     */
    private fun setLoginAccount(account: Account) {
        uiState.value = uiState.value.copy(accountForLogin = account)
    }

    private fun clearLoading() {
        uiState.value = uiState.value.copy(accountForLogin = null)
    }

    /**
     * Update active account and run post initialization
     *
     * @param account - active account
     */
    private fun updateActiveAccountFor(account: AppAccount) {
        // On failure it clears the loading and stops, so post-initialization runs only after the
        // active account was stored.
        updateActiveAccount.execute(account).subscribe {
            it.fold(
                { failure -> clearLoading() },
                { runPostInitialization() }
            )
        }
    }

    /**
     * Run post initialization
     */
    private fun runPostInitialization() {
        // A Loading failure counts as a local block: it checks the local expiration info and posts
        // a Local_block analytics event carrying the server URL, ignoring that event's result. Any
        // other failure only clears the loading.
        doPostInitialization.subscribe {
            it.fold(
                { failure ->
                    if (failure is AssignmentResult.Loading) {
                        checkLocalExpiration()
                        postAnalyticsEvent.withEvent(
                            AnalyticsEvent(
                                "Local_block",
                                "server_name",
                                AppIdentity.getServerUrl()
                            )
                        ).subscribe {}
                    } else {
                        clearLoading()
                    }
                },
                {
                    // On success it clears the loading first, then reads the first-start flag. If
                    // the flag cannot be read it opens the main screen, otherwise the start screen
                    // with the flag.
                    clearLoading()
                    isFirstStart.subscribe {
                        it.fold(
                            { failure ->
                                appNavigator.openMainScreen()
                            },
                            { isFirst ->
                                appNavigator.openStartScreen(isFirst)
                            }
                        )
                    }
                }
            )
        }
    }

    /**
     * A failed lookup passes null, so showExpirationInfo still clears the loading and raises
     * localExpired.
     */
    private fun checkLocalExpiration() {
        loadLocalExpirationInfo.subscribe {
            it.fold(
                { failure -> showExpirationInfo(null) },
                { expirationInfo -> showExpirationInfo(expirationInfo) }
            )
        }
    }

    private fun showExpirationInfo(info: LocalExpirationInfo?) {
        if (info != null && info.message.isNotEmpty()) {
            val installedApps =
                FirebaseApp.getApps(application.applicationContext)
            if (installedApps.isNotEmpty()) {
                val serverName =
                    AppIdentity.getServerUrl()
                        .replace("http://", "").replace("https://", "")
                ExpirationNotifier.show(
                    serverName,
                    info,
                    AppFeatureFlags.getAppName(),
                    AppFeatureFlags.getAppVersion(),
                    false
                )
            }
        }
        // Runs whether or not a notification was shown, so every Loading failure ends with
        // localExpired set.
        clearLoading()
        uiState.value = uiState.value.copy(localExpired = true)
    }

    /**
     * The forced path adds the account (a name, or null for a new one), then starts a list reload
     * and a switch to the added account at the same time without waiting for the reload. The other
     * path first loads the active account to decide how to continue.
     */
    private fun loginAccount(newAccount: String?, forceLogin: Boolean) {
        if (forceLogin) {
            addAccount.execute(newAccount).subscribe {
                it.fold(
                    { failure -> clearLoading() },
                    { account ->
                        loadAccounts(forceLogin)
                        switchAccount(account.toAccount(), forceLogin)
                    }
                )
            }
        } else {
            loadActiveAccount.subscribe {
                it.fold(
                    { failure ->
                        addAccount.execute(newAccount).subscribe {
                            it.fold(
                                { failure -> clearLoading() },
                                { account ->
                                    loadAccounts(forceLogin)
                                    switchAccount(account.toAccount(), forceLogin)
                                }
                            )
                        }
                    },
                    { account ->
                        addAccount.execute(newAccount).subscribe {
                            it.fold(
                                { failure -> clearLoading() },
                                { newAccount ->
                                    loadAccounts.execute(true).subscribe {
                                        it.fold(
                                            { failure -> clearLoading() },
                                            { accounts ->
                                                val convertedAccounts =
                                                    accounts.map { it.toAccount() }
                                                val filteredAccounts = convertedAccounts.filterNot {
                                                    it.name == account.name && it.type == account.type
                                                }
                                                if (filteredAccounts.isEmpty() && forceLogin) {
                                                    uiState.value =
                                                        uiState.value.copy(noAccounts = true)
                                                } else {
                                                    uiState.value =
                                                        uiState.value.copy(accounts = filteredAccounts)
                                                    if (forceLogin) {
                                                        when (loginMode) {
                                                            AccountScreen.ACTIVE_LOGIN -> loadActiveAccount()
                                                            AccountScreen.NEW_LOGIN -> {
                                                                loginAccount(null, true)
                                                            }

                                                            else -> {}
                                                        }
                                                    }
                                                }
                                                // Runs after the list handling in every case and
                                                // switches to the added account with forced login.
                                                switchAccount(newAccount.toAccount(), true)
                                            }
                                        )
                                    }
                                }
                            )
                        }
                    }
                )
            }
        }
    }

    /**
     * Logs out with false, then switches to the loaded account with forced login. A failed logout
     * stops the chain without clearing the loading.
     */
    private fun loadActiveAccount() {
        loadActiveAccount.subscribe {
            it.fold(
                { failure ->
                    clearLoading()
                },
                { account ->
                    logout.execute(false).subscribe {
                        it.fold(
                            { failure -> },
                            {
                                switchAccount(account.toAccount(), true)
                            }
                        )
                    }
                }
            )
        }
    }
}
