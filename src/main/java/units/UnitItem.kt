/*
 * Carries a map cluster's unit through a Parcel: writeToParcel writes id, name and iconUrl in that
 * order, and CREATOR reads them back in the same order.
 */
package units

import android.os.Parcel
import android.os.Parcelable

/**
 * A unit in a map cluster list: id, name and icon address.
 */
class UnitItem(val id: Long, val name: String, val iconUrl: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(iconUrl)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UnitItem> {
            override fun createFromParcel(source: Parcel): UnitItem =
                UnitItem(source.readLong(), source.readString() ?: "", source.readString())

            override fun newArray(size: Int): Array<UnitItem?> = arrayOfNulls(size)
        }
    }
}
