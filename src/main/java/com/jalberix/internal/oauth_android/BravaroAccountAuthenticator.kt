/*
 * Connects the app to the system account framework. Adding an account returns an intent that opens
 * the app's login activity, carrying the request's options, account type, token type and response
 * handle. A token request is answered from AccountManager's stored token without any network call.
 * The remaining operations return null, or report that no features are present.
 */
package com.jalberix.internal.oauth_android

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * The system side of the app's accounts: AccountManager.addAccount opens
 * BravaroAuthenticatorActivity with the options it reads; getAuthToken answers with the stored
 * token (none when the account has to log in again).
 */
class BravaroAccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    override fun addAccount(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        requiredFeatures: Array<out String>?,
        options: Bundle?
    ): Bundle {
        val intent = Intent(context, BravaroAuthenticatorActivity::class.java).apply {
            // A null options bundle is replaced with an empty one, so the extra is always present.
            putExtra("key_options_extra", options ?: Bundle())
            putExtra("accountType", accountType)
            putExtra("key_token_type_extra", authTokenType)
            // The response handle is Parcelable, so it can travel in the intent to whichever
            // activity answers the request.
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        }
        // Returning KEY_INTENT instead of a result tells AccountManager to launch this activity.
        return Bundle().apply { putParcelable(AccountManager.KEY_INTENT, intent) }
    }

    override fun getAuthToken(
        response: AccountAuthenticatorResponse?,
        account: Account,
        authTokenType: String?,
        options: Bundle?
    ): Bundle = Bundle().apply {
        putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
        putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
        // peekAuthToken only reads the stored token. When none is stored, the bundle carries the
        // name and type but no KEY_AUTHTOKEN.
        AccountManager.get(context).peekAuthToken(account, authTokenType)?.let { putString(AccountManager.KEY_AUTHTOKEN, it) }
    }

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? = null

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null

    override fun getAuthTokenLabel(authTokenType: String?): String? = null

    override fun updateCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle? = null

    /**
     * Every feature query answers false, whatever features are asked for.
     */
    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle =
        Bundle().apply { putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) }
}
