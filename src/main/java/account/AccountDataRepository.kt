/*
 * Implements the account repository on top of an AccountLocalDataSource, converting domain
 * AppAccount values to and from platform Account objects with AppAccountMapper. Some calls go
 * through the inherited execute or executeSuspend wrappers, and the others call the data source
 * directly. fetchToken also rewrites the server URLs held in AppIdentity before it asks the data
 * source for the token.
 */
package account

import android.accounts.Account
import app.repository.AccountRepository
import com.jalberix.bravaro.data.repository.BaseRepository
import com.jalberix.bravaro.domain.entities.AppAccount
import ui.AppFeatureFlags
import ui.AppIdentity
import wi.AppAccountMapper

class AccountDataRepository(
    private val accountLocal: AccountLocalDataSource,
) : BaseRepository(), AccountRepository {

    override suspend fun updateAccount(account: AppAccount) = accountLocal.saveAccountLocal(AppAccountMapper.toAccount(account))

    override fun selectAccount(account: AppAccount) = execute { accountLocal.updateAccount(AppAccountMapper.toAccount(account)) }

    /**
     * Passes the current server URL and the feature flags to createAccount, then copies the
     * returned name, type, url and token into a new AppAccount; a null result stays null.
     */
    override suspend fun findAccount(name: String): AppAccount? =
        accountLocal.createAccount(
            userName = name,
            baseUrl = AppIdentity.getServerUrl(),
            loginUrlCss = null,
            changeServerAvailable = AppFeatureFlags.isCustomUrlEnabled,
            javaScriptEnable = AppFeatureFlags.isSSOEnabled,
            isDisabledForgotPassword = AppFeatureFlags.isSRPEnabled,
        )?.let { AppAccount(it.name, it.type, it.url, it.token) }

    /**
     * Needs a current account: when there is none, the !! throws NullPointerException.
     */
    override fun getCurrentAccount(): AppAccount = execute { accountLocal.currentAccount()!!.let { AppAccountMapper.toAppAccount(it, null) } }

    override suspend fun clearAccounts() = accountLocal.clearAllAccounts()

    override suspend fun removeAccount(account: AppAccount) = accountLocal.removeAccount(AppAccountMapper.toAccount(account))

    override fun getAccounts(includeCurrent: Boolean): List<AppAccount> = execute {
        accountLocal.accounts().let { allAccounts ->
            if (!includeCurrent) {
                // When there is no current account this is null, and the filter below keeps every
                // account.
                val currentAccount = accountLocal.currentAccount()
                allAccounts.filter { it != currentAccount }
            } else {
                allAccounts
            }
        }.map { AppAccountMapper.toAppAccount(it) }
    }

    override suspend fun fetchToken(accountName: String): String = executeSuspend {
        // A name with no matching account makes the !! throw, and a missing URL becomes the empty
        // string, which never equals productionUrl.
        val account: Account = accountLocal.accounts().find { it.name == accountName }!!
        val url: String = accountLocal.getAccountUrl(account) ?: ""
        val productionUrl = "https://hst-api.tracking.example"
        val appApiUrl = AppIdentity.hstApiUrl
        val useDefaultUrl =
            (!AppFeatureFlags.isCustomServerEnabled && url != productionUrl)
        // Point the API endpoints at the account's server before requesting its token
        when {
            // Branches are tried in order, so an API URL already on QA stays as it is and no other
            // URL changes, even for an account on production.
            appApiUrl.contains("hst-api.qa") -> AppIdentity.setHstApiUrl(
                AppIdentity.hstApiUrl
            )

            url == productionUrl -> AppIdentity.setHstApiUrl(productionUrl)
            AppFeatureFlags.isCustomServerEnabled -> {
                AppIdentity.setBaseUrl(url)
                AppIdentity.setHstApiUrl(url)
                AppIdentity.setGisGeocodeUrl("$url/gis_geocode")
            }

            // Reached only after every branch above has failed: with custom servers off, an
            // account on another server has its base and API URLs pointed back at production.
            useDefaultUrl -> {
                AppIdentity.setBaseUrl(productionUrl)
                AppIdentity.setHstApiUrl(productionUrl)
            }

            else -> {}
        }
        accountLocal.getAccountToken(account)
    }
}
