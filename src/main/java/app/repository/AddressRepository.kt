/*
 * Declares a nullable name lookup by coordinates and an address-list lookup by Position with
 * optional users.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.Position

interface AddressRepository {
    fun getAddressName(lat: Double, lng: Double): String?
    fun getAddress(
        address: Position,
        users: String = ""
    ): List<Address>
}
