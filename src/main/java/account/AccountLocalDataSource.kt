package account

import android.accounts.Account
import com.jalberix.bravaro.domain.entities.AppAccount

/**
 * The repository treats a null URL from this source as an empty string.
 */
interface AccountLocalDataSource {

    suspend fun removeAccount2(account: Account)

    suspend fun saveAccountLocal(account: Account)

    fun accounts(): List<Account>

    fun currentAccount(): Account?

    suspend fun createAccount(
        name: String,
        packageName: String,
        flavor: String,
        isSRPEnabled: Boolean,
        isSSOEnabled: Boolean,
        isCustomUrlEnabled: Boolean,
    ): AppAccount

    suspend fun clearAllAccounts()

    suspend fun getAccountToken(account: Account): String
    fun getAccountUrl(account: Account): String?
    fun updateAccount(account: Account)

}
