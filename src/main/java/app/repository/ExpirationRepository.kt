/*
 * Declares a single ExpirationInfo read taking a checkUnits flag.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.ExpirationInfo

interface ExpirationRepository {
    fun getExpirationInfo(checkUnits: Boolean): ExpirationInfo
}
