/*
 * Defines the closed set of actions the accounts code can handle, some carrying the account, auth
 * hash or flags they need.
 */
package app.accounts

import android.accounts.Account

/**
 * Sealed, so a when over these subtypes can be exhaustive without an else branch.
 */
sealed interface AccountAction {
    data class Logout(val isSilent: Boolean) : AccountAction
    data class LoginWithAuthHash(val authHash: String) : AccountAction
    data class DeleteAccount(val account: Account, val logout: Boolean) : AccountAction
    object Back : AccountAction
    data class Login(val account: Account) : AccountAction
    object Refresh : AccountAction
    object Dismiss : AccountAction
    object Retry : AccountAction
    object ClearAll : AccountAction
}
