/*
 * Immutable snapshot of the account list screen; every field has a default, so
 * AccountListUiState() gives an empty starting state.
 */
package app.accounts

import android.accounts.Account

data class AccountListUiState(

    val currentUsername: String? = null,

    val accounts: List<Account> = emptyList(),

    val logoutSuccess: Boolean = false,

    val accountForLogin: Account? = null,

    val accessDenied: Boolean = false,

    val localExpired: Boolean = false,

    val noAccounts: Boolean = false
)
