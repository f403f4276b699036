package qi

import com.poweriotsolutions.powernav.R

/**
 * View ids of the account authenticator's login screen (its WebView is android.R.id.copyUrl).
 */
object ViewIds {
    val progress: Int = R.id.progress
    val serverInput: Int = R.id.serverInput
    val changeServerPanel: Int = R.id.changeServerPanel
}
