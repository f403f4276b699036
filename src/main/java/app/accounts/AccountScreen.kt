/*
 * Lists the account screens, each paired with a distinct integer code from 0 to 3.
 */
package app.accounts

enum class AccountScreen(val code: Int) {

    LIST(0),

    NEW_LOGIN(1),

    ACTIVE_LOGIN(2),

    SHOW_LOGOUT(3);

    companion object
}
