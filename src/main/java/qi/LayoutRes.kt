package qi

import com.poweriotsolutions.powernav.R

/**
 * Layouts of the account authenticator's screens.
 */
object LayoutRes {
    val authenticatorActivity: Int = R.layout.authenticator_activity
}
