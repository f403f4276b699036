package accounts

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.app.Activity
import android.os.Bundle

/**
 * The app's accounts in the system AccountManager.
 */
object AccountHelper {

    /** The account of the type in use: the first one registered, null when there is none. */
    fun getCurrentAccount(activity: Activity?, accountType: String): Account? =
        AccountManager.get(activity).getAccountsByType(accountType).firstOrNull()

    /** Removes every account of the type; the callback hears of the last removal. */
    @Suppress("DEPRECATION")
    fun clearAccounts(activity: Activity?, accountType: String, callback: AccountManagerCallback<Boolean>?) {
        val manager = AccountManager.get(activity)
        val accounts = manager.getAccountsByType(accountType)
        if (accounts.isEmpty()) {
            callback?.run(null)
            return
        }
        accounts.forEachIndexed { index, account ->
            manager.removeAccount(account, if (index == accounts.lastIndex) callback else null, null)
        }
    }

    fun removeAccount(activity: Activity?, account: Account, accountType: String, callback: AccountManagerCallback<Bundle>) {
        if (account.type != accountType) {
            callback.run(null)
            return
        }
        AccountManager.get(activity).removeAccount(account, activity, callback, null)
    }
}
