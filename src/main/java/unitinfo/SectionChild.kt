/*
 * A child row model holding a title, a value, a linkify flag and an optional id. It can be passed
 * as a Parcelable. Equality and hashing cover all four fields.
 */
package unitinfo

import android.os.Parcel
import android.os.Parcelable

class SectionChild(
        val title: String,
        var value: String,
        val isLinkify: Boolean = true,
        val id: Long? = null
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionChild) return false

        if (title != other.title) return false
        // value is a var and is part of hashCode, so changing it while the object sits in a
        // hash-based collection changes its hash.
        if (value != other.value) return false
        if (isLinkify != other.isLinkify) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + isLinkify.hashCode()
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SectionChild(title=$title, value=$value, isLinkify=$isLinkify, id=$id)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(value)
        parcel.writeInt(if (isLinkify) 1 else 0)
        // The id goes behind a presence flag. For example, id 42 writes 1 and then 42, while null
        // writes only 0.
        if (id == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SectionChild> {
            override fun createFromParcel(parcel: Parcel): SectionChild {
                // Kotlin evaluates arguments left to right, so the reads follow the order in
                // writeToParcel: title, value, flag, then id.
                return SectionChild(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        (if (parcel.readInt() == 0) null else parcel.readLong())
                )
            }

            override fun newArray(size: Int): Array<SectionChild?> {
                return arrayOfNulls(size)
            }
        }
    }
}
