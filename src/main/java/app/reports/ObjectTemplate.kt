package app.reports

import android.os.Parcel
import android.os.Parcelable

/**
 * A report template as the pickers show it: the kind of object it runs on is itemType. Its text is
 * its name, which the search matches.
 */
data class ObjectTemplate(
    val id: Long,
    val name: String,
    val resourceId: Long,
    val itemType: ItemType2?
) : Parcelable {

    override fun toString(): String = name

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeLong(resourceId)
        parcel.writeString(itemType?.name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ObjectTemplate> {
        override fun createFromParcel(parcel: Parcel): ObjectTemplate = ObjectTemplate(
            parcel.readLong(),
            parcel.readString().orEmpty(),
            parcel.readLong(),
            parcel.readString()?.let { ItemType2.valueOf(it) }
        )

        override fun newArray(size: Int): Array<ObjectTemplate?> = arrayOfNulls(size)
    }
}
