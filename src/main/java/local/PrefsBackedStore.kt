/*
 * Declares ExpirationLocal over a held PreferencesStore, with no members of its own.
 */
package local

import app.expiration.ExpirationLocal
import com.jalberix.bravaro.local.preferences.PreferencesStore

class PrefsBackedStore(private val prefs: PreferencesStore) : ExpirationLocal
