/*
 * Lists the four kinds of item and parcels each one by its constant name, so CREATOR turns the
 * stored name back into the same constant with valueOf.
 */
package app.reports

import android.os.Parcel
import android.os.Parcelable

enum class ItemType(
    private val code: Int
) : Parcelable {
    UNITS(0),
    GROUPS(1),
    GEOFENCES(2),
    GEOFENCES_GROUPS(3);

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemType> {
            // readString()!! throws on a null string, and valueOf throws on a name that matches no
            // constant.
            override fun createFromParcel(source: Parcel): ItemType = valueOf(source.readString()!!)
            override fun newArray(size: Int): Array<ItemType?> = arrayOfNulls(size)
        }
    }
}
