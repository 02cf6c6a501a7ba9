package model

import android.os.Parcel
import android.os.Parcelable

/**
 * One recorded file of one unit camera. Times are epoch seconds: [startTime] is where the clip
 * begins, [time] the time of the event it was recorded for (files of one event share it), [date]
 * the start of that event's day. [source] and [uri] are the address the player opens.
 */
data class VideoFilesModel(
    val id: Long,
    val channelId: Int,
    val cameraId: Int,
    val source: String,
    val uri: String,
    val startTime: Long,
    val duration: Long,
    val date: Long,
    val time: Long,
    val name: String?,
    val type: String,
    val isLocal: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeInt(channelId)
        dest.writeInt(cameraId)
        dest.writeString(source)
        dest.writeString(uri)
        dest.writeLong(startTime)
        dest.writeLong(duration)
        dest.writeLong(date)
        dest.writeLong(time)
        dest.writeString(name)
        dest.writeString(type)
        dest.writeInt(if (isLocal) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<VideoFilesModel> {
        override fun createFromParcel(parcel: Parcel): VideoFilesModel = VideoFilesModel(
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString() ?: "",
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<VideoFilesModel?> = arrayOfNulls(size)
    }
}
