/*
 * Declares account access: token fetch, lookup by server URL and account changes suspend, while
 * selection and the current-account and list reads do not; fetchToken declares AppException.
 */
package app.repository

import app.core.AppException
import com.jalberix.bravaro.domain.entities.AppAccount

interface AccountRepository {
    @Throws(AppException::class)
    suspend fun fetchToken(login: String): String
    suspend fun clearAccounts()
    suspend fun findAccount(serverUrl: String): AppAccount?
    suspend fun updateAccount(account: AppAccount)
    suspend fun removeAccount(account: AppAccount)
    fun getCurrentAccount(): AppAccount?
    fun getAccounts(includeAll: Boolean): List<AppAccount>
    fun selectAccount(account: AppAccount)
}
