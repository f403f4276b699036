package accounts

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.app.Activity
import android.os.Bundle
import com.jalberix.bravaro.local.preferences.PreferencesStore

/**
 * The app's accounts in the system AccountManager.
 */
object AccountHelper {

    /**
     * The account of the type in use: the one whose user the stored session logged in (an account's
     * name is its user, then "\\" and the server, if any); with no session, the first one
     * registered (the one the start logs in); null when there is none.
     */
    fun getCurrentAccount(activity: Activity?, accountType: String): Account? {
        val accounts = AccountManager.get(activity).getAccountsByType(accountType)
        val login = PreferencesStore(activity!!).getLogin()
        return if (login.isEmpty()) accounts.firstOrNull() else accounts.find { it.name.substringBefore("\\") == login }
    }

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
