package account

import android.accounts.Account
import com.jalberix.bravaro.domain.entities.AppAccount

/**
 * The repository treats a null URL from this source as an empty string.
 */
interface AccountLocalDataSource {

    suspend fun removeAccount(account: Account)

    suspend fun saveAccountLocal(account: Account)

    fun accounts(): List<Account>

    fun currentAccount(): Account?

    /**
     * Opens the system add-account screen for the server at baseUrl; null when no account of
     * this type came back.
     */
    suspend fun createAccount(
        userName: String?,
        baseUrl: String,
        loginUrlCss: String?,
        changeServerAvailable: Boolean,
        javaScriptEnable: Boolean,
        isDisabledForgotPassword: Boolean
    ): AppAccount?

    suspend fun clearAllAccounts()

    suspend fun getAccountToken(account: Account): String
    fun getAccountUrl(account: Account): String?
    fun updateAccount(account: Account)

}
