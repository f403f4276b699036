/*
 * Bridges the account data source to Android's AccountManager for one account type, turning
 * callback-based AccountManager calls into suspend functions. Each suspend method wraps a request
 * in suspendCoroutine and hands the continuation to a private callback class. That callback
 * resumes it with the result Bundle, with Unit, or with an exception that names only the failure
 * type. Adding an account runs showAddAccount, then takes a token, an account name and the stored
 * base URL to build an AppAccount. The activity is held weakly and read again at each call, so any
 * call may pass a null activity onward.
 */
package local.account

import account.AccountLocalDataSource
import accounts.AccountHelper
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Activity
import android.os.Bundle
import com.jalberix.bravaro.domain.entities.AppAccount
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class AccountService(baseActivity: Activity, private val accountType: String) : AccountLocalDataSource {

    /**
     * Held weakly so this service does not keep the activity alive; once the activity is
     * collected, every later read returns null.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(baseActivity)
    /**
     * Bound once, from the activity as it was at construction; getAccountUrl, showAddAccount and
     * several other methods fetch a fresh AccountManager instead.
     */
    private val accountManager: AccountManager = AccountManager.get(activityRef.get())

    override fun currentAccount(): Account? {
        return AccountHelper.getCurrentAccount(activityRef.get(), accountType)
    }

    override fun accounts(): List<Account> {
        // asList wraps the returned array as a list view, while getAccountsByType copies it into a
        // new list.
        return accountManager.getAccountsByType(accountType).asList()
    }

    override suspend fun createAccount(
        userName: String?,
        baseUrl: String,
        loginUrlCss: String?,
        changeServerAvailable: Boolean,
        javaScriptEnable: Boolean,
        isDisabledForgotPassword: Boolean
    ): AppAccount? {

        // Suspends until the add-account flow finishes; an exception from AddAccountCallback
        // propagates out of createAccount.
        val result =
            showAddAccount(
                userName,
                baseUrl,
                loginUrlCss,
                changeServerAvailable,
                javaScriptEnable,
                isDisabledForgotPassword
            )
        val authToken = result.getString(AccountManager.KEY_AUTHTOKEN)
        // The token may come under the standard auth-token key or under key_token_extra; with
        // neither present the method returns null, as when a null activity makes AccountManager
        // return a launch intent instead of a token.
        if (authToken != null || result.getString(
                "key_token_extra"
            ) != null
        ) {
            // The standard key wins: with auth token "a" and extra "b" both set, token becomes
            // "a".
            val token = authToken ?: result.getString("key_token_extra")
            val accountName = result.getString(AccountManager.KEY_ACCOUNT_NAME)
            val accounts = getAccountsByType()

            // The account is matched by the name the flow reported; if no account of this type has
            // that name, including a null name, no AppAccount is built.
            val account = accounts.find { it.name == accountName } ?: return null

            val accountApiBaseUrl = getAccountUrl(account)
            // Exactly one stored base URL value is rewritten to a fixed replacement; any other
            // value, including null, passes through unchanged.
            val newUrl: String? = if (accountApiBaseUrl == "http://old.service.example") {
                "https://api.service.example"
            } else {
                accountApiBaseUrl
            }

            return AppAccount(
                name = account.name,
                type = account.type,
                url = newUrl,
                token = token
            )
        }
        return null
    }

    override suspend fun getAccountToken(account: Account): String {
        val result = fetchAuthToken(account)

        // The key is chosen by presence, not by value: an empty Bundle, which GetAuthTokenCallback
        // gives for a null future, selects key_token_extra, finds nothing and yields the empty
        // string.
        val tokenKey = if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
            AccountManager.KEY_AUTHTOKEN
        } else {
            "key_token_extra"
        }
        return result.getString(tokenKey) ?: ""
    }

    /**
     * Reads the base URL kept as user data on the account, or null when none is stored.
     */
    override fun getAccountUrl(account: Account): String? {
        return AccountManager.get(activityRef.get()).getUserData(
            account,
            "key_base_url_extra"
        )
    }


    /**
     * Builds the options the authenticator reads and starts addAccount, resuming with the final
     * result Bundle or with an exception from AddAccountCallback.
     */
    private suspend fun showAddAccount(
        existsUserName: String?,
        baseUrl: String,
        loginUrlCss: String?,
        changeServerAvailable: Boolean,
        javaScriptEnable: Boolean,
        isDisabledForgotPassword: Boolean
    ): Bundle =
        suspendCoroutine { cont1 ->

            val options = Bundle()
            options.putString("key_base_url_extra", baseUrl)
            options.putString("key_login_url_css", loginUrlCss)
            options.putBoolean("change_server_available", changeServerAvailable)
            options.putBoolean("java_script_enable", javaScriptEnable)
            // A null package name is stored when the activity has already been collected.
            options.putString("key_package_extra", activityRef.get()?.packageName)
            options.putBoolean("key_is_disabled_forgot_password", isDisabledForgotPassword)

            // A null or empty user name skips this branch, so the caller's base URL stays in
            // options.
            existsUserName?.let { userName ->
                if (userName.isNotEmpty()) {
                    options.putString("key_exists_user", userName)
                    val account = getAccountsByType().find { ac -> ac.name == existsUserName }
                    if (account != null) {
                        try {
                            // Replaces the caller's base URL with the one saved on the matching
                            // account; if this throws SecurityException, the caller's URL stays
                            // and clearAccounts below is skipped.
                            options.putString(
                                "key_base_url_extra", AccountManager.get(
                                    activityRef.get()
                                ).getUserData(
                                    account, "key_base_url_extra"
                                )
                            )
                            // Runs only after the stored URL has been copied into options; it gets
                            // no callback, so nothing waits for it before addAccount starts.
                            AccountHelper.clearAccounts(activityRef.get(), accountType, null)
                        } catch (e: SecurityException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Requests the same full-access token type that fetchAuthToken uses; a null handler
            // makes AccountManager run the callback on the main thread.
            AccountManager.get(activityRef.get()).addAccount(
                accountType,
                "token_type_full_access",
                null,
                options,
                activityRef.get(),
                AddAccountCallback(cont1),
                null
            )
        }

    private suspend fun fetchAuthToken(account: Account): Bundle =
        suspendCoroutine { cont1 ->
            try {
                accountManager.getAuthToken(
                    account,
                    "token_type_full_access",
                    Bundle(),
                    activityRef.get(),
                    GetAuthTokenCallback(cont1),
                    null
                )
            } catch (e: OperationCanceledException) {
                // Synchronous failures are printed and replaced by a plain Exception whose message
                // names only the exception type.
                e.printStackTrace()
                cont1.resumeWithException(Exception("OperationCanceledException"))
            } catch (e: IOException) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("IOException"))
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("AuthenticatorException"))
            } catch (e: Exception) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("AuthenticatorException"))
            }
        }


    /**
     * When this callback runs, the operation has finished, so reading future.result does not wait;
     * it rethrows the flow's failure, and each listed type becomes a plain Exception.
     */
    private class AddAccountCallback(private val cont1: Continuation<Bundle>) :
        AccountManagerCallback<Bundle> {
        override fun run(future: AccountManagerFuture<Bundle>?) {
            try {
                // A null future or a null result ends the suspension with an exception, so
                // createAccount never receives a missing Bundle.
                if (future != null && future.result != null) {
                    cont1.resume(future.result)
                    return
                }
                cont1.resumeWithException(Exception("Future is null"))
            } catch (e: OperationCanceledException) {
                cont1.resumeWithException(Exception("OperationCanceledException"))
            } catch (e: IOException) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("IOException"))
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("AuthenticatorException"))
            }
        }
    }

    /**
     * Unlike AddAccountCallback, a null future counts as success with an empty Bundle, which
     * getAccountToken turns into an empty token.
     */
    private class GetAuthTokenCallback(
        private val cont1: Continuation<Bundle>
    ) : AccountManagerCallback<Bundle> {
        override fun run(future: AccountManagerFuture<Bundle>?) {
            try {
                if (future == null) {
                    cont1.resume(Bundle())
                    return
                }

                cont1.resume(future.result)

            } catch (e: OperationCanceledException) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("OperationCanceledException"))
            } catch (e: IOException) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("IOException"))
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("AuthenticatorException"))
            }
        }
    }

    // Clears the stored full-access token of the account
    override fun updateAccount(account: Account) {
        val tempToken = ""
        AccountManager.get(activityRef.get())
            .setAuthToken(account, "token_type_full_access", tempToken)
    }

    /**
     * Removes the account through AccountManager and suspends until RemoveAccountCallback runs;
     * that callback ignores the future, so a failed removal still returns normally.
     */
    override suspend fun saveAccountLocal(account: Account) {
        suspendCoroutine { cont1 ->
            try {
                AccountManager.get(activityRef.get()).removeAccount(
                    account,
                    activityRef.get(),
                    RemoveAccountCallback(cont1),
                    null
                )
            } catch (e: OperationCanceledException) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("OperationCanceledException"))
            } catch (e: IOException) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("IOException"))
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
                cont1.resumeWithException(Exception("AuthenticatorException"))
            }
        }
    }

    /**
     * Suspends until AccountHelper invokes ConfirmCredentialsCallback, which resumes with Unit
     * whatever the future holds.
     */
    override suspend fun removeAccount(account: Account) {
        suspendCoroutine { cont1 ->
            AccountHelper.removeAccount(
                activityRef.get(),
                account,
                accountType,
                ConfirmCredentialsCallback(cont1)
            )
        }
    }

    /**
     * Follows the same pattern with ClearAccountsCallback, whose Boolean future is never read.
     */
    override suspend fun clearAllAccounts() {
        suspendCoroutine { cont1 ->
            AccountHelper.clearAccounts(activityRef.get(), accountType, ClearAccountsCallback(cont1))
        }
    }

    private class ConfirmCredentialsCallback(private val cont1: Continuation<Unit>) :
        AccountManagerCallback<Bundle> {
        override fun run(future: AccountManagerFuture<Bundle>?) {
            cont1.resume(Unit)
        }
    }

    private class RemoveAccountCallback(
        private val cont1: Continuation<Unit>
    ) :
        AccountManagerCallback<Bundle> {
        override fun run(future: AccountManagerFuture<Bundle>?) {
            cont1.resume(Unit)

        }
    }

    private class ClearAccountsCallback(
        private val cont1: Continuation<Unit>
    ) :
        AccountManagerCallback<Boolean> {
        override fun run(future: AccountManagerFuture<Boolean>?) {
            cont1.resume(Unit)
        }
    }

    /**
     * Copies the accounts of this service's type into a new list for the name lookups in
     * createAccount and showAddAccount.
     */
    private fun getAccountsByType(): List<Account> {
        return accountManager.getAccountsByType(accountType).toList()
    }
}
