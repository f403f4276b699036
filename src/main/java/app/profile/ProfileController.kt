package app.profile

import app.accounts.AccountScreen
import app.accounts.AccountsController

/**
 * The profile tab: the accounts screen as the main shell shows it (switch, add, delete, log out).
 */
class ProfileController : AccountsController(AccountScreen.SHOW_LOGOUT)
