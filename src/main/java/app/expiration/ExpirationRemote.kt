package app.expiration

import com.jalberix.bravaro.data.repository.expiration.ExpirationData

interface ExpirationRemote {
    /**
     * Takes the session language; the result carries the flag bits and both day counters.
     */
    fun fetchExpiration(language: String): ExpirationData
}
