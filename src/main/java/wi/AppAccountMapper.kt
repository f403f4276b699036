package wi

import android.accounts.Account
import com.jalberix.bravaro.domain.entities.AppAccount

/**
 * Maps the app's accounts to the system's accounts and back.
 */
object AppAccountMapper {

    fun toAccount(account: AppAccount): Account = Account(account.name, account.type)

    fun toAppAccount(account: Account, url: String? = null): AppAccount = AppAccount(account.name, account.type, url, null)
}
