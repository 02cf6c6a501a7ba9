package model

import android.os.Parcel
import android.os.Parcelable

/**
 * A unit group as the group list shows it: its units' ids, its icon, and whether the user may
 * edit it (send commands, share locations) and remove it (make reports).
 */
data class GeoFenceGroup(
    val id: Long,
    val name: String,
    val units: List<Long> = emptyList(),
    val iconUrl: String? = null,
    val isEditable: Boolean = false,
    val isRemovable: Boolean = false
) : Parcelable {

    val icon: String?
        get() = iconUrl

    val itemIds: List<Long>
        get() = units

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeLongArray(units.toLongArray())
        parcel.writeString(iconUrl)
        parcel.writeByte(if (isEditable) 1 else 0)
        parcel.writeByte(if (isRemovable) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GeoFenceGroup> {
        /** Id of the entry that holds the promo card's place in the list. */
        const val PLACEHOLDER_ID = -1L

        @JvmStatic
        fun placeholder(): GeoFenceGroup = GeoFenceGroup(PLACEHOLDER_ID, "")

        override fun createFromParcel(parcel: Parcel): GeoFenceGroup = GeoFenceGroup(
            parcel.readLong(),
            parcel.readString() ?: "",
            parcel.createLongArray()?.toList() ?: emptyList(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()
        )

        override fun newArray(size: Int): Array<GeoFenceGroup?> = arrayOfNulls(size)
    }
}
