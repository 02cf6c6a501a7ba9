package app.geofences.view

import android.os.Parcel
import android.os.Parcelable

/**
 * A notification to be created for entering or leaving geofences: the resource it is saved in,
 * the geofence (or the geofence group, [isGroup]) it watches and its suggested name.
 */
data class NotificationTemplate(
    val resourceId: Long,
    val geoFenceId: Long,
    val isGroup: Boolean,
    val name: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(resourceId)
        parcel.writeLong(geoFenceId)
        parcel.writeInt(if (isGroup) 1 else 0)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NotificationTemplate> {
        override fun createFromParcel(parcel: Parcel): NotificationTemplate = NotificationTemplate(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt() == 1,
            parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<NotificationTemplate?> = arrayOfNulls(size)
    }
}
