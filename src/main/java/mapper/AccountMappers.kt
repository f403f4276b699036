/*
 * Extension shorthands that convert Android accounts and AppAccount both ways through
 * AppAccountMapper.
 */
package mapper

import android.accounts.Account
import com.jalberix.bravaro.domain.entities.AppAccount
import wi.AppAccountMapper

fun AppAccount.toAccount(): Account = AppAccountMapper.toAccount(this)

fun Account.toAppAccount(): AppAccount = AppAccountMapper.toAppAccount(this)
