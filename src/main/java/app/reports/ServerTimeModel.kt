/*
 * Parcels a server time as a long followed by a serializable SimpleTimeZone, and reads them back
 * in that same order.
 */
package app.reports

import android.os.Parcel
import android.os.Parcelable
import java.util.SimpleTimeZone

data class ServerTimeModel(
    val time: Long,
    val timeZone: SimpleTimeZone
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(time)
        parcel.writeSerializable(timeZone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServerTimeModel> {
        override fun createFromParcel(parcel: Parcel): ServerTimeModel {
            return ServerTimeModel(
                parcel.readLong(),
                parcel.readSerializable() as SimpleTimeZone
            )
        }

        override fun newArray(size: Int): Array<ServerTimeModel?> {
            return arrayOfNulls(size)
        }
    }

}
