/*
 * Renders the accounts list state and reports each user action back as an AccountAction; it holds
 * no state of its own. A title, the current user and at most one error text sit above a scrolling
 * list of accounts, and two buttons sit below it. While a login is in progress, the rows and the
 * add button are disabled, and the account being logged in shows a spinner.
 */
package app.accounts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.divider.AppDivider
import com.poweriotsolutions.powernav.R
import presentation.button.AppButton
import theme.AppTheme
import theme.itemPadding
import theme.itemTextSize
import theme.screenPadding

/**
 * The accounts screen (AccountListViewModel's state): the accounts to switch to, add, delete,
 * log out, and the error states. Loads the user and the list when first shown.
 */
@Composable
fun AccountListScreen(state: AccountListUiState, onAction: (AccountAction) -> Unit) {
    // Keyed on Unit, this runs once each time the screen enters composition, not on recomposition.
    // It asks for a refresh first, then sends Dismiss.
    LaunchedEffect(Unit) {
        onAction(AccountAction.Refresh)
        onAction(AccountAction.Dismiss)
    }
    AppTheme {
        Column(Modifier.fillMaxSize().background(AppTheme.colors.screenBackground).padding(screenPadding)) {
            Text(stringResource(R.string.accounts_title), fontSize = 20.sp, color = AppTheme.colors.textPrimary)
            state.currentUsername?.let { Text(it, color = AppTheme.colors.textSecondary) }
            // Only one error text shows, in this priority: access denied, then localExpired, then
            // no accounts. For example, with both accessDenied and noAccounts set, only the
            // access-denied text appears.
            val error = when {
                state.accessDenied -> R.string.accounts_access_denied
                state.localExpired -> R.string.accounts_local_expired
                state.noAccounts -> R.string.accounts_empty
                else -> null
            }
            error?.let { Text(stringResource(it), color = AppTheme.colors.error, modifier = Modifier.padding(vertical = itemPadding)) }
            // weight(1f) lets the list take the height left between the header and the buttons,
            // which keeps the buttons at the bottom.
            LazyColumn(Modifier.weight(1f)) {
                items(state.accounts) { account ->
                    Row(
                        Modifier.fillMaxWidth().clickable(enabled = state.accountForLogin == null) { onAction(AccountAction.Login(account)) }
                            .padding(vertical = itemPadding),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(account.name, fontSize = itemTextSize, color = AppTheme.colors.textPrimary, modifier = Modifier.weight(1f))
                        // The row whose account equals accountForLogin swaps its delete button for
                        // a spinner, so an account can't be deleted while it logs in.
                        if (state.accountForLogin == account) {
                            CircularProgressIndicator(Modifier.size(24.dp), color = AppTheme.colors.primary)
                        } else {
                            TextButton(onClick = { onAction(AccountAction.DeleteAccount(account, true)) }) {
                                Text(stringResource(R.string.accounts_delete), color = AppTheme.colors.error)
                            }
                        }
                    }
                    AppDivider()
                }
            }
            // Disabled during a login, like the rows; the logout button below stays enabled.
            AppButton(stringResource(R.string.accounts_add), enabled = state.accountForLogin == null) { onAction(AccountAction.Back) }
            Spacer(Modifier.height(8.dp))
            AppButton(stringResource(R.string.accounts_logout)) { onAction(AccountAction.Logout(false)) }
        }
    }
}
