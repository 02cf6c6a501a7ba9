package app.geofence.ui

import android.os.Parcel
import android.os.Parcelable
import expandable.ExpandableGroup
import model.GeoFence2

/**
 * A geofence group as the geofence list shows it: its geofences are the rows under it when it is
 * expanded.
 */
data class GeoFenceGroup(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val geoFenceIds: MutableList<Long>,
    val visible: Boolean,
    val geoFences: MutableList<GeoFence2>
) : ExpandableGroup<GeoFence2>, Parcelable {

    override var isExpanded: Boolean = false

    override val children: List<GeoFence2>
        get() = geoFences

    /** A geofence in no group comes as an entry that holds it but no member ids: it is listed as its own row. */
    override val isGroup: Boolean
        get() = geoFenceIds.isNotEmpty() || geoFences.isEmpty()

    // The names the group row reads.
    val geofences: List<GeoFence2>
        get() = geoFences

    val geofenceIds: List<Long>
        get() = geoFenceIds

    /** The resource the group belongs to: the key of the access flags. */
    val key: Long
        get() = resourceId

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(resourceId)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeList(geoFenceIds)
        parcel.writeInt(if (visible) 1 else 0)
        parcel.writeTypedList(geoFences)
        parcel.writeInt(if (isExpanded) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GeoFenceGroup> {
        override fun createFromParcel(parcel: Parcel): GeoFenceGroup {
            val id = parcel.readLong()
            val resourceId = parcel.readLong()
            val name = parcel.readString() ?: ""
            val description = parcel.readString()
            val geoFenceIds = mutableListOf<Long>()
            @Suppress("DEPRECATION")
            parcel.readList(geoFenceIds, Long::class.java.classLoader)
            val visible = parcel.readInt() == 1
            val geoFences = mutableListOf<GeoFence2>()
            parcel.readTypedList(geoFences, GeoFence2.CREATOR)
            return GeoFenceGroup(id, resourceId, name, description, geoFenceIds, visible, geoFences).apply {
                isExpanded = parcel.readInt() == 1
            }
        }

        override fun newArray(size: Int): Array<GeoFenceGroup?> = arrayOfNulls(size)
    }
}
