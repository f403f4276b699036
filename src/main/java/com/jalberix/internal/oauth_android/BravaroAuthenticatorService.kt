package com.jalberix.internal.oauth_android

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Binds the app's account authenticator for the system AccountManager (manifest:
 * android.accounts.AccountAuthenticator, res/xml/authenticator.xml).
 */
class BravaroAuthenticatorService : Service() {

    private val authenticator by lazy { BravaroAccountAuthenticator(this) }

    override fun onBind(intent: Intent?): IBinder = authenticator.iBinder
}
