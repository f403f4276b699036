/*
 * Carries one recorded-video file between components as a Parcelable, writing and reading its five
 * fields in a fixed order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One camera's file of a recorded video: its camera (position), start and end (s) and address.
 */
class VideoFilesModel(
    val id: String,
    private val position: Int,
    private val startTime: Long,
    val endTime: Long,
    val url: String?
) : Parcelable {

    fun getPosition(): Int = position

    fun getStartTime(): Long = startTime

    override fun describeContents(): Int = 0

    /**
     * createFromParcel reads the fields back in this same order; changing one side alone shifts
     * every field after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(position)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<VideoFilesModel> {
        /**
         * The non-null assertion holds because id is non-null and is written first.
         */
        override fun createFromParcel(parcel: Parcel): VideoFilesModel =
            VideoFilesModel(parcel.readString()!!, parcel.readInt(), parcel.readLong(), parcel.readLong(), parcel.readString())

        override fun newArray(size: Int): Array<VideoFilesModel?> = arrayOfNulls(size)
    }
}
