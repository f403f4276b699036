package app.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.jalberix.bravaro.domain.entities.Driver
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.SensorState
import com.poweriotsolutions.powernav.R
import java.util.SimpleTimeZone

/**
 * A unit as the lists, the unit card, the map, the track player and the video screens show it: the
 * unit with its last position, state, rights and video. It goes into Bundles as JSON.
 */
class PlaybackUnit(
    val id: Long,
    val name: String = "",
    val iconUrl: String? = null,
    var position: Position? = null,
    val status: Int = 0,
    /** Time of the last state update, in ms. */
    val lastUpdate: Long? = null,
    /** Time of the last message from the unit, in ms. */
    val lastMessageTime: Long? = null,
    /** Sensor states by sensor id. */
    val sensors: Map<Long, SensorState>? = null,
    val userAccessLevel: Long = 0,
    val userMeasureSystem: Int = 0,
    /** Speed ranges for colouring the unit's tracks, as the server sends them. */
    val trackSpeed: String? = null,
    /** The video commands the unit accepts, such as "_video_live". */
    val videoCommands: List<String> = emptyList(),
    /** The cameras the unit has. */
    val video: Video? = null,
    /** The cameras as named in the unit's video settings. */
    val videoSettings: Video? = null,
    /** The unit's time zone offset from UTC, in ms; null when the unit has none of its own. */
    private val timeZoneOffset: Int? = null,
    var hasCommands: Boolean = false,
    var hasReportTemplates: Boolean = false
) : Parcelable {

    private var drivers: List<Driver> = emptyList()

    val location: Location?
        get() = position?.let { Location(it.latitude, it.longitude, it.time) }

    val timeZone: SimpleTimeZone?
        get() = timeZoneOffset?.let { SimpleTimeZone(it, "") }

    val attachedDrivers: List<Driver>
        get() = drivers

    fun updatePosition(position: Position?) {
        this.position = position
    }

    fun setAttachedDrivers(drivers: List<Driver>) {
        this.drivers = drivers
    }

    /**
     * The unit's cameras, or null when it has no video.
     */
    fun details(): List<Camera>? = video?.cameras

    /**
     * The unit's name, which list searches match.
     */
    override fun toString(): String = name

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Gson().toJson(this))
    }

    class Video(val cameras: List<Camera> = emptyList())

    class Camera(val id: Int, val name: String? = null, val isEnabled: Boolean? = null) {

        /**
         * The camera's own name, or "Camera <id>" when it has none.
         */
        fun getName(context: Context): String =
            name?.takeIf { it.isNotBlank() } ?: "${context.getString(R.string.cam)} $id"
    }

    companion object CREATOR : Parcelable.Creator<PlaybackUnit> {

        override fun createFromParcel(parcel: Parcel): PlaybackUnit =
            Gson().fromJson(parcel.readString(), PlaybackUnit::class.java)

        override fun newArray(size: Int): Array<PlaybackUnit?> = arrayOfNulls(size)
    }
}
