package app.expiration

import com.jalberix.bravaro.data.repository.expiration.ExpirationData

interface ExpirationRemote {
    /**
     * Takes the session id; the result carries the flag bits and both day counters.
     */
    fun fetchExpiration(sid: String): ExpirationData
}
