/*
 * Turns the framework's location fixes into the domain Location. A fix delivered while tracking
 * wins over the newest last-known fix of the enabled providers. startTracking subscribes this
 * object on every enabled provider and stopTracking drops those subscriptions. Neither does
 * anything useful without a location permission.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import app.repository.LocationRepository
import com.jalberix.bravaro.domain.entities.Location

/**
 * The device's location from the framework's LocationManager: the latest fix of the enabled
 * providers while tracking, else their last known fix. Tracking starts only with a location
 * permission granted.
 */
class DeviceLocationRepository(private val context: Context) : LocationRepository, LocationListener {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Written by callbacks on the main looper; volatile makes each new fix visible to readers on
     * other threads. It is not cleared by stopTracking, so the getter keeps returning the last
     * tracked fix.
     */
    @Volatile
    private var latest: android.location.Location? = null

    /**
     * Fix time is in milliseconds and is cut to whole seconds, e.g. 12_345 ms gives 12.
     */
    override val location: Location?
        get() = (latest ?: lastKnown())?.let { Location(it.latitude, it.longitude, it.time / 1000) }

    /**
     * Either the fine or the coarse permission is enough.
     */
    private fun isPermitted(): Boolean = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    @Suppress("MissingPermission")
    private fun lastKnown(): android.location.Location? {
        if (!isPermitted()) return null
        // Gives the most recent fix among the enabled providers, or null when none has one.
        return locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    @Suppress("MissingPermission")
    override fun startTracking() {
        if (!isPermitted()) return
        locationManager.getProviders(true).forEach {
            // A minimum distance of 0 means updates come every interval even without movement. The
            // main looper lets this run from a thread without its own looper.
            locationManager.requestLocationUpdates(it, UPDATE_INTERVAL_MS, 0f, this, Looper.getMainLooper())
        }
    }

    override fun stopTracking() {
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: android.location.Location) {
        latest = location
    }

    private companion object {
        const val UPDATE_INTERVAL_MS = 5_000L
    }
}
