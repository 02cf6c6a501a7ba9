/*
 * Carries one geofence between screens as a Parcelable value: an optional shape type, bounds and
 * centre, and an icon picked from the type. writeToParcel and createFromParcel must keep the same
 * field order and encodings. The nullable numbers go through writeValue and readValue so that null
 * comes back as null, and visibility travels as a single byte.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import ch.twotrack.twotrackgpstracking.R

/**
 * A geofence as the lists, the map and the editor show it. [type] is the server's shape type:
 * 1 line, 2 polygon, 3 circle. The bounds ([minX]..[maxY]) and the centre are in degrees
 * (x = longitude, y = latitude).
 */
data class GeoFence2(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String? = null,
    val type: Int? = null,
    val icon: String? = null,
    val isVisible: Boolean = true,
    val minX: Double? = null,
    val minY: Double? = null,
    val maxX: Double? = null,
    val maxY: Double? = null,
    val centerX: Double? = null,
    val centerY: Double? = null
) : Parcelable {

    /** The built-in icon of this geofence's shape, shown when it has no [icon] of its own. */
    val iconRes: Int
        get() = defaultIconRes()

    /**
     * A missing type counts as 0, which getIconRes shows as a polygon.
     */
    fun defaultIconRes(): Int = getIconRes(type ?: 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(resourceId)
        parcel.writeString(name)
        parcel.writeString(description)
        // Writing through writeValue rather than writeInt keeps a null type distinct from 0.
        parcel.writeValue(type)
        parcel.writeString(icon)
        parcel.writeByte(if (isVisible) 1 else 0)
        parcel.writeValue(minX)
        parcel.writeValue(minY)
        parcel.writeValue(maxX)
        parcel.writeValue(maxY)
        parcel.writeValue(centerX)
        parcel.writeValue(centerY)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GeoFence2> {
        const val TYPE_LINE = 1
        const val TYPE_POLYGON = 2
        const val TYPE_CIRCLE = 3

        @JvmStatic
        fun getIconRes(type: Int): Int = when (type) {
            TYPE_LINE -> R.drawable.ic_geofence_line
            TYPE_CIRCLE -> R.drawable.ic_geofence_circle
            else -> R.drawable.ic_geofence_polygon
        }

        override fun createFromParcel(parcel: Parcel): GeoFence2 {
            // One loader serves every readValue below; the values read are boxed Int and Double.
            val loader = GeoFence2::class.java.classLoader
            // Arguments follow the write order; a name written as null reads back as an empty
            // string.
            return GeoFence2(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readValue(loader) as Int?,
                parcel.readString(),
                parcel.readByte() != 0.toByte(),
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as Double?
            )
        }

        override fun newArray(size: Int): Array<GeoFence2?> = arrayOfNulls(size)
    }
}
