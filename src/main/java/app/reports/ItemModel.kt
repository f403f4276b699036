package app.reports

import android.os.Parcel
import android.os.Parcelable

/**
 * An object a report can run on: a unit, a unit group, a geofence (parentId is its resource) or a
 * geofence group. Its text is its name, which the search matches.
 */
data class ItemModel(
    val id: Long,
    val parentId: Long,
    val type: ItemType2,
    val iconUrl: String?,
    val iconType: Int?,
    val name: String
) : Parcelable {

    override fun toString(): String = name

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(parentId)
        parcel.writeString(type.name)
        parcel.writeString(iconUrl)
        parcel.writeValue(iconType)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ItemModel> {
        override fun createFromParcel(parcel: Parcel): ItemModel = ItemModel(
            parcel.readLong(),
            parcel.readLong(),
            ItemType2.valueOf(parcel.readString()!!),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readString().orEmpty()
        )

        override fun newArray(size: Int): Array<ItemModel?> = arrayOfNulls(size)
    }
}
