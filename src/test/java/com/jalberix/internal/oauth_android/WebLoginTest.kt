/*
 * Runs the account authenticator's web login against a local server, with AppIdentity pointed at
 * that server. addAccountIntent asks the authenticator for the intent AccountManager would launch
 * and captures the final result bundle through a response stub. The activity is built from that
 * intent. submitLogin then posts the login form over HTTP with the redirect_uri the WebView was
 * sent to. Passing the returned redirect to the WebView client is the step that stores the account
 * and token. The server is stopped after each test.
 */
package com.jalberix.internal.oauth_android

import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.StandInServer
import ui.AppIdentity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class WebLoginTest {

    private val server = StandInServer().start()
    private val context = RuntimeEnvironment.getApplication()
    private val accountType = context.getString(R.string.account_type)
    /**
     * Set only when the authenticator reports a result through the response stub.
     */
    private var result: Bundle? = null

    init {
        AppIdentity.useServer(server.url)
    }

    @After
    fun stop() = server.stop()

    /** The intent the authenticator hands AccountManager for addAccount, with AccountService's options. */
    private fun addAccountIntent(baseUrl: String): Intent {
        val options = Bundle().apply {
            putString("key_base_url_extra", baseUrl)
            putBoolean("change_server_available", true)
            putString("key_package_extra", context.packageName)
        }
        // Only onResult is recorded. Errors are ignored, so a failed login leaves result null.
        val response = AccountAuthenticatorResponse(object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle?) { result = value }
            override fun onRequestContinued() {}
            override fun onError(errorCode: Int, errorMessage: String?) {}
        })
        // The returned bundle holds the activity intent under KEY_INTENT; !! fails the test if it
        // is absent.
        return BravaroAccountAuthenticator(context)
            .addAccount(response, accountType, "token_type_full_access", null, options)
            .getParcelable(AccountManager.KEY_INTENT)!!
    }

    /**
     * Unlike the video test's loop, this one gives up after 5000 ms without failing. The caller's
     * next assertion then catches a condition that was never met.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The page's form that the login WebView loads, submitted as the WebView would. */
    private fun submitLogin(webView: WebView, password: String): HttpURLConnection {
        // The login page loads asynchronously, so the loop waits for a URL to read redirect_uri
        // from.
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        val loginUrl = Uri.parse(shadowOf(webView).lastLoadedUrl)
        val submit = URL("${server.url}/login.html").openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header stay readable.
        submit.instanceFollowRedirects = false
        submit.doOutput = true
        // The user is always "demo". redirect_uri is URL-encoded because it is itself a URL inside
        // a form value.
        val form = "login=demo&password=$password&redirect_uri=" + URLEncoder.encode(loginUrl.getQueryParameter("redirect_uri"), "UTF-8")
        submit.outputStream.use { it.write(form.toByteArray()) }
        return submit
    }

    @Test
    fun webLoginAddsTheAccountWithTheServersToken() {
        val controller = Robolectric.buildActivity(BravaroAuthenticatorActivity::class.java, addAccountIntent(server.url)).setup()
        val webView = controller.get().findViewById<WebView>(android.R.id.copyUrl)

        // The server answers the right password with the redirect.
        val submit = submitLogin(webView, "secret")
        assertEquals(302, submit.responseCode)
        val redirect = submit.getHeaderField("Location")

        // true means the client handles the redirect itself instead of loading it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect))
        val token = Uri.parse(redirect).getQueryParameter("access_token")!!
        // The server must have issued this token to user 1.
        assertEquals(1L, server.state.tokens.single { it.h == token }.userId)
        // The account name is "demo", a backslash, then the server URL.
        val account = Account("demo\\${server.url}", accountType)
        val accounts = AccountManager.get(context)
        assertEquals(listOf(account), accounts.getAccountsByType(accountType).toList())
        assertEquals(token, accounts.peekAuthToken(account, "token_type_full_access"))
        assertEquals(server.url, accounts.getUserData(account, "key_base_url_extra"))
        assertEquals(token, result!!.getString(AccountManager.KEY_AUTHTOKEN))
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
    }

    @Test
    fun aWrongPasswordAddsNoAccount() {
        val activity = Robolectric.buildActivity(BravaroAuthenticatorActivity::class.java, addAccountIntent(server.url)).setup().get()
        // The token count before submitting, to show that a wrong password issues no token.
        val tokens = server.state.tokens.size

        val submit = submitLogin(activity.findViewById(android.R.id.copyUrl), "wrong")
        // A wrong password gets a 200 page with the error text instead of a 302 redirect.
        assertEquals(200, submit.responseCode)
        assertTrue("Wrong user name or password" in submit.inputStream.reader().readText())
        assertEquals(tokens, server.state.tokens.size)
        assertEquals(0, AccountManager.get(activity).getAccountsByType(accountType).size)
    }

    @Test
    fun aServerWithoutTheLoginPageIsNotFound() {
        // The server has no login page under this path, so the activity shows server_not_found in
        // an alert dialog.
        val activity = Robolectric.buildActivity(BravaroAuthenticatorActivity::class.java, addAccountIntent("${server.url}/missing")).setup().get()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }

        assertEquals(context.getString(R.string.server_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(0, AccountManager.get(activity).getAccountsByType(accountType).size)
    }
}
