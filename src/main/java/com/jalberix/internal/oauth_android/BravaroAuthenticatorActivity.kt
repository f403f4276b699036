/*
 * Runs an account-adding sign-in screen for the Android account manager. It reads its settings
 * from the "key_options_extra" bundle, builds a login page address, shows it in a WebView and,
 * once the page redirects to the expected address with an access token, adds the account and its
 * token. Control goes from onCreate or the server field to loadLoginPage, which hands
 * requestLoginUrls a callback. That method works on a background thread, and the callback switches
 * to the UI thread to install AuthWebViewClient and load the page. handleRedirect stores the
 * result bundle and calls finish, which passes it to the waiting authenticator response; baseUrl
 * is shared across all of these steps and may be rewritten by the background thread.
 */
package com.jalberix.internal.oauth_android

import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

import qi.LayoutRes
import qi.StringRes
import qi.ViewIds

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.IDN
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

class BravaroAuthenticatorActivity : AppCompatActivity() {

    /**
     * Handed in by the account manager through the intent; finish reports to it once and then
     * clears it.
     */
    private var accountAuthenticatorResponse: AccountAuthenticatorResponse? = null

    /**
     * Set by handleRedirect on success; when non-null, finish sends it instead of a cancel error.
     */
    private var resultBundle: Bundle? = null

    private var webView: WebView? = null
    private var dialog: AlertDialog? = null
    private var progressView: View? = null
    private var serverInput: EditText? = null
    /**
     * Optional style sheet address appended to the login address as css_url; when empty that
     * parameter is left out.
     */
    private var cssUrl = ""
    /**
     * Server address, either passed in or typed; requestLoginUrls may trim it and replace it with
     * whichever candidate answered, and handleRedirect stores it with the account.
     */
    private var baseUrl: String? = null

    /**
     * When true the login address gets no forgot_password=1 parameter.
     */
    private var forgotPasswordDisabled = false

    /**
     * Read afresh from the options bundle on every access. When true, the user may type a server,
     * candidate addresses are probed and the server is appended to the account name.
     */
    private val isChangeServerAvailable: Boolean
        get() {
            val optionsBundle = intent.getBundleExtra("key_options_extra")
            return optionsBundle!!.getBoolean("change_server_available", false)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.authenticatorActivity)

        //take options inside intent
        val optionsBundle = intent.getBundleExtra("key_options_extra")
        baseUrl = optionsBundle?.getString("key_base_url_extra", "https://hosting.bravaro.com")
        cssUrl = intent.getBundleExtra("key_options_extra")?.getString("key_login_url_css", "").orEmpty()
        forgotPasswordDisabled =
            (intent.getBundleExtra("key_options_extra")?.getBoolean(
                "key_is_disabled_forgot_password",
                false
            ) ?: false)

        //take controls from layout
        progressView = findViewById(ViewIds.progress)
        webView = findViewById<View>(android.R.id.copyUrl) as WebView
        serverInput = findViewById<View>(ViewIds.serverInput) as EditText
        // Enter, Done or Go reloads from the typed server; returning false lets the editor's
        // default handling run as well.
        serverInput?.setOnEditorActionListener { view, actionId, keyEvent ->
            if (keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO
            ) {
                updateServerUrl(view)
            }
            false
        }
        //show the server change controls
        if (isChangeServerAvailable) {
            findViewById<View>(ViewIds.changeServerPanel).visibility = View.VISIBLE
        }

        // With no base address, nothing loads until the user enters a server.
        if (baseUrl != null && baseUrl!!.isNotEmpty()) {
            serverInput?.setText(baseUrl)
            loadLoginPage()
        }

        //take accountAuthenticatorResponse from intent and report that the request continues
        accountAuthenticatorResponse =
            intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)

        // Tells the account manager the request is still in progress while the user signs in.
        if (accountAuthenticatorResponse != null) {
            accountAuthenticatorResponse!!.onRequestContinued()
        }
    }

    /**
     * Hides the keyboard if the view is attached, lowercases the typed text into baseUrl and
     * reloads the login page from it.
     */
    fun updateServerUrl(view: View?) {
        if (view != null && view!!.windowToken != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view!!.windowToken, 0)
        }
        val inputUrl = serverInput?.text.toString()
        baseUrl = inputUrl.lowercase(Locale.getDefault())
        loadLoginPage()
    }

    /**
     * Turns JavaScript on or off from "java_script_enable", clears the WebView cache and hides the
     * view until a page finishes, then asks requestLoginUrls for the address. Any exception here,
     * such as one from a missing options bundle, cancels and closes the activity.
     */
    private fun loadLoginPage() {
        try {
            progressView?.visibility = View.VISIBLE

            val webSettings: WebSettings? = webView?.settings
            val optionsBundle = intent.getBundleExtra("key_options_extra")
            val javaScriptEnabled = optionsBundle!!.getBoolean(
                "java_script_enable",
                false
            )
            webSettings?.setJavaScriptEnabled(javaScriptEnabled)

            webView?.clearCache(true)
            webView?.visibility = View.INVISIBLE

            requestLoginUrls(object : AuthCallback {
                override fun onSuccess(loadUrl: String?, redirectUri: String?, content: String?) {
                    runOnUiThread {
                        // All three are null only when no candidate server answered, which shows
                        // the server-not-found message.
                        if (loadUrl != null && redirectUri != null && content != null) {
                            // The redirect address becomes the prefix that handleRedirect matches
                            // against.
                            webView?.webViewClient = AuthWebViewClient(redirectUri, cssUrl)
                            webView?.loadUrl(loadUrl)
                            // Shows the address that actually answered, which may now carry a
                            // scheme.
                            serverInput?.setText(baseUrl)
                            webView?.requestFocus()
                        } else {
                            showMessageDialog(StringRes.serverNotFound)
                        }
                    }

                }

                override fun onError(error: String?) {
                    runOnUiThread { showMessageDialog(StringRes.connectionError) }
                }

            })
        } catch (error: Exception) {
            setResult(RESULT_CANCELED)
            finish()
        }

    }

    /**
     * Shows one message at a time and returns while a dialog is already showing. The spinner is
     * hidden first so it doesn't stay behind the message.
     */
    private fun showMessageDialog(message: Int) {
        if (dialog != null && dialog?.isShowing == true) {
            return
        }
        progressView?.visibility = View.INVISIBLE
        dialog = AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton(android.R.string.ok, null)
            .create()
        if (dialog != null) {
            try {
                dialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Reports exactly once to the account manager: the result bundle if handleRedirect stored one,
     * otherwise a canceled error. Clearing the response keeps a later call from reporting again.
     */
    override fun finish() {
        if (accountAuthenticatorResponse != null) {
            if (resultBundle != null) {
                accountAuthenticatorResponse!!.onResult(resultBundle)
            } else {
                accountAuthenticatorResponse!!.onError(
                    AccountManager.ERROR_CODE_CANCELED,
                    "canceled"
                )
            }
            accountAuthenticatorResponse = null
        }
        super.finish()
    }

    fun setResultBundle(result: Bundle?) {
        resultBundle = result
    }

    private interface AuthCallback {
        fun onSuccess(loadUrl: String?, redirectUri: String?, content: String?)
        fun onError(error: String?)
    }

    /**
     * Runs on a new thread because it may fetch pages over the network. The callback is invoked
     * from that thread, so callers must post UI work back themselves.
     */
    private fun requestLoginUrls(callback: AuthCallback) {

        Thread {
            var language = Locale.getDefault().language
            // adjust some language codes for the login page
            when (language) {
                "et" -> language = "ee"
                "iw" -> language = "he"
                "pt" -> language = Locale.getDefault().country.lowercase()
                "sr" -> language = "rs"
            }

            // url without auth data
            // 1 - base url; 2 - client_id; 3 - access type; 4 - redirect_uri; 5 - activation_time; 6 - duration
            val loginUrlStringFormat =
                "%s/login.html?client_id=%s&access_type=%d&redirect_uri=%s&" +
                        (if (cssUrl.isNotEmpty()) "css_url=$cssUrl&" else "") +
                        (if (!forgotPasswordDisabled) "forgot_password=1&" else "") +
                        "activation_time=%d&lang=$language&duration=%d&flags=1"
            // A missing options bundle falls back to an empty one so every default below applies.
            val sdkOptions = intent.getBundleExtra("key_options_extra") ?: Bundle()

            // The default client id is the manufacturer with its first letter capitalized, a
            // space, then the model.
            val clientId = sdkOptions.getString(
                "key_client_id_extra", Build.MANUFACTURER.replaceFirstChar {
                    it.uppercaseChar()
                } + " "
                        + Build.MODEL
            )
            val accessType =
                sdkOptions.getInt("key_access_type_extra", -1)
            val activationTime = sdkOptions.getInt("key_activation_time_extra", 0)
            val duration = sdkOptions.getInt("key_duration_extra", 0)

            // With server change off, nothing is probed. The address built from baseUrl is
            // returned at once with empty but non-null content, so the callback loads it.
            if (!isChangeServerAvailable) {
                val urlPair = buildLoginUrlPair(
                    loginUrlStringFormat, clientId!!, accessType, activationTime,
                    duration, sdkOptions, baseUrl
                )
                callback.onSuccess(urlPair.first, urlPair.second, "")
                return@Thread
            }

            // mutableMapOf keeps insertion order, so the http candidate is fetched before the
            // https one.
            val loginUrlsMap = mutableMapOf<String?, Pair<String?, String?>>()
            var finalBaseUrl: String?
            var content: String?

            if (baseUrl!!.endsWith("/")) {
                // Drops one trailing slash so "/login.html" isn't appended after a doubled slash.
                baseUrl = baseUrl!!.substring(0, baseUrl!!.length - 1)
            }

            if (baseUrl!!.startsWith("http://") || baseUrl!!.startsWith("https://")) {
                finalBaseUrl = baseUrl
                loginUrlsMap[finalBaseUrl] = buildLoginUrlPair(
                    loginUrlStringFormat, clientId!!, accessType, activationTime,
                    duration, sdkOptions, baseUrl
                )
            } else {
                if (baseUrl!!.startsWith("www.")) {
                    baseUrl = baseUrl!!.replace(Regex("(www.)"), "")
                }
                finalBaseUrl = "http://$baseUrl"
                loginUrlsMap[finalBaseUrl] = buildLoginUrlPair(
                    loginUrlStringFormat, clientId!!, accessType, activationTime,
                    duration, sdkOptions, "http://$baseUrl"
                )
                finalBaseUrl = "https://$baseUrl"
                loginUrlsMap[finalBaseUrl] = buildLoginUrlPair(
                    loginUrlStringFormat, clientId, accessType, activationTime,
                    duration, sdkOptions, "https://$baseUrl"
                )
            }

            // The first candidate whose page body contains "oauth" wins. A fetch that throws stops
            // probing and reports an error, while a null body just moves on to the next candidate.
            for ((curBaseUrl, loginUrlPair) in loginUrlsMap) {
                try {
                    content = fetchUrlContent(loginUrlPair.first)
                } catch (e: Exception) {
                    callback.onError(e.toString())
                    return@Thread
                }
                if (content != null && content.contains("oauth")) {
                    // Keeps the winning address, scheme included, for the account name and the
                    // saved preference. commit writes synchronously, which is acceptable here off
                    // the UI thread.
                    baseUrl = curBaseUrl
                    getSharedPreferences(
                        "bravaro_account_shared_prefs",
                        MODE_PRIVATE
                    )
                        .edit().putString("key_base_url_extra", baseUrl).commit()
                    callback.onSuccess(loginUrlPair.first, loginUrlPair.second, content)
                    return@Thread
                }
            }

            // Three nulls signal that no candidate answered.
            callback.onSuccess(null, null, null)

        }.start()
    }

    /**
     * Fetches url content and wrap this content inside string
     *
     * @param url
     * Url needs to fetch content from
     * @return fetched page content
     */
    private fun fetchUrlContent(url: String?): String? {
        // Line breaks are dropped while the lines are joined. Exceptions whose text mentions SSL
        // are rethrown so requestLoginUrls reports them; any other failure is printed and yields
        // null.
        try {
            val urlConnection = URL(url).openConnection()

            val reader = BufferedReader(InputStreamReader(urlConnection.getInputStream()))

            val sb: StringBuilder = StringBuilder()
            var currentLine: String? = null
            while ((reader.readLine().also { currentLine = it }) != null) {
                sb.append(currentLine)
            }
            return sb.toString()

        } catch (ex: Exception) {
            if (ex.toString().contains("SSL")) {
                throw ex
            }
            ex.printStackTrace()
            return null
        }
    }

    /**
     * Watches WebView navigation for the redirect address and decides when the loaded page becomes
     * visible.
     */
    private inner class AuthWebViewClient(
        private val redirectUrl: String,
        private val cssUrl: String
    ) : WebViewClient() {

        /**
         * Guards against adding the account twice, since handleRedirect runs from both
         * onPageStarted and shouldOverrideUrlLoading for the same address.
         */
        @Volatile
        private var tokenHandled = false
        private var shouldShowPage = true

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressView?.visibility = View.INVISIBLE
            if (shouldShowPage) {
                view.visibility = View.VISIBLE
                view.requestFocus()
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            handleRedirect(url)
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            progressView?.visibility = View.INVISIBLE
            // Keeps the failed page hidden in onPageFinished; shouldOverrideUrlLoading sets it
            // back on the next navigation.
            shouldShowPage = false
            try {
                if (dialog != null && dialog!!.isShowing) {
                    return
                }
                dialog = AlertDialog.Builder(this@BravaroAuthenticatorActivity)
                    .setMessage(getString(StringRes.pageLoadError, description))
                    .setPositiveButton(StringRes.retry) { dialog, which ->
                        loadLoginPage()
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        finish()
                    }
                    .create()
                dialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Lets the user choose, for each SSL error, whether the load proceeds or is cancelled.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            val builder = AlertDialog.Builder(view.context)
            builder.setMessage(StringRes.sslErrorMessage)
            builder.setPositiveButton(StringRes.sslContinue) { dialog, which -> handler.proceed() }
            builder.setNegativeButton(android.R.string.cancel) { dialog, which -> handler.cancel() }
            builder.create().show()
        }

        /**
         * Returning true keeps the WebView from loading the redirect address once it has been
         * consumed; other addresses load normally and become visible.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (handleRedirect(url)) {
                return true;
            }
            shouldShowPage = true
            return false
        }

        /**
         * Matches only when the address starts with the redirect address and has non-empty
         * access_token and user_name parameters. It then adds the account with its data, stores
         * the token under the type from "key_token_type_extra", sets RESULT_OK and finishes.
         */
        private fun handleRedirect(url: String): Boolean {
            if (url.startsWith(IDN.toASCII(redirectUrl)) && !tokenHandled) {
                val uri = Uri.parse(url)
                val token: String? = uri.getQueryParameter("access_token")
                if (token != null && token.isNotEmpty()) {
                    val user = uri.getQueryParameter("user_name")
                    if (user != null && user.isNotEmpty()) {
                        val completeUser =
                            user + if (isChangeServerAvailable) "\\" + baseUrl else ""
                        // Without an account type nothing is added, and returning false lets the
                        // page keep loading.
                        val accountType = intent.getStringExtra("accountType") ?: return false
                        val account = Account(completeUser, accountType)
                        val am = AccountManager.get(baseContext)
                        val userData = Bundle()

                        val optionsBundle = intent.getBundleExtra("key_options_extra")
                        val appPackageName =
                            optionsBundle!!.getString("key_package_extra") ?: packageName

                        val creationTime = System.currentTimeMillis()

                        with(userData) {
                            putString("key_base_url_extra", baseUrl)
                            // The package name itself is used as a key holding the creation time,
                            // next to the two fixed keys below.
                            putString(
                                appPackageName,
                                creationTime.toString()
                            )
                            putString(
                                "key_credentials_account_creator_package_extra",
                                appPackageName
                            )
                            putString(
                                "key_credentials_account_creation_time_extra",
                                creationTime.toString()
                            )
                        }

                        am.addAccountExplicitly(account, null, userData)
                        am.setAuthToken(account, intent.getStringExtra("key_token_type_extra"), token)

                        val accountResultBundle = Bundle()

                        accountResultBundle.apply {
                            putString(AccountManager.KEY_ACCOUNT_NAME, completeUser)
                            putString(AccountManager.KEY_ACCOUNT_TYPE, intent.getStringExtra("accountType"))
                            putString(AccountManager.KEY_AUTHTOKEN, token)
                            putString("key_token_extra", token)
                        }

                        setResultBundle(accountResultBundle)

                        val result = Intent("com.jalberix.auth-token")

                        setResult(RESULT_OK, result)

                        finish()

                        // Set once the account is added, so later redirect callbacks to this
                        // client are ignored.
                        tokenHandled = true

                        return true;
                    }
                }
            }
            return false
        }
    }

    companion object {
        /**
         * Returns the login address paired with the redirect address. The host is converted to its
         * ASCII form, so a base B gives the redirect "B/login.html", which is URL-encoded into
         * redirect_uri. The six format slots are filled in order: base, client id, access type,
         * redirect, activation time and duration.
         */
        private fun buildLoginUrlPair(
            loginUrlStringFormat: String, clientId: String, accessType: Int,
            activationTime: Int,
            duration: Int, sdkOptions: Bundle, baseUrl: String?
        ): Pair<String?, String?> {
            val redirectUri = String.format(
                Locale.US, "%s/login.html",
                IDN.toASCII(baseUrl)
            )
            var loginUrl = try {
                String.format(
                    Locale.US, loginUrlStringFormat,
                    IDN.toASCII(baseUrl),
                    URLEncoder.encode(clientId, "utf-8"),
                    accessType,
                    URLEncoder.encode(redirectUri, "utf-8"),
                    activationTime,
                    duration
                )
            } catch (e: UnsupportedEncodingException) {
                // never happen
                e.printStackTrace()
                null
            }

            // When a user name is present, it is appended as the user parameter; any backslash
            // suffix added by handleRedirect is removed first.
            val userName = sdkOptions.getString("key_exists_user")
            if (userName != null) {
                loginUrl +=
                    "&user=" + URLEncoder.encode(
                        if (userName.contains("\\")) userName.split("\\")[0] else userName, "utf-8"
                    )
            }
            return Pair(loginUrl, redirectUri)
        }
    }
}
