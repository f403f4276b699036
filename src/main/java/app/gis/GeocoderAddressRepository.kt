/*
 * Turns a point into readable addresses with Android's Geocoder, which blocks the calling thread
 * during the lookup; addressLines asks for up to count results and keeps the first line of each.
 */
package app.gis

import android.content.Context
import android.location.Geocoder
import app.repository.AddressRepository
import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.Position

/**
 * Addresses of a point from the framework's Geocoder, each as its first address line.
 */
class GeocoderAddressRepository(context: Context) : AddressRepository {

    private val geocoder = Geocoder(context)

    /**
     * A null result list becomes empty, and addresses without a first line are dropped, so fewer
     * than count lines may come back.
     */
    @Suppress("DEPRECATION")
    private fun addressLines(lat: Double, lng: Double, count: Int): List<String> =
        geocoder.getFromLocation(lat, lng, count).orEmpty().mapNotNull { it.getAddressLine(0) }

    /**
     * Null when no address is found.
     */
    override fun getAddressName(lat: Double, lng: Double): String? = addressLines(lat, lng, 1).firstOrNull()

    override fun getAddress(address: Position, users: String): List<Address> =
        addressLines(address.latitude, address.longitude, MAX_ADDRESSES).map { Address(it) }

    private companion object {
        const val MAX_ADDRESSES = 5
    }
}
