/*
 * A mutable camera record holding an id, a name, a flags value and an availability flag. It can
 * travel through a Parcel or through Java serialization. Equality and hashing both cover all four
 * fields. The extension properties at the end wrap the getter and setter pairs so callers can
 * treat them as Kotlin properties. Because name, flags and availability can change after creation,
 * a camera's hash changes with them.
 */
package app.videosettings

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ch.twotrack.twotrackgpstracking.R
import java.io.Serializable

class VideoSettingCamera(
    private var cameraId: Int,
    private var name: String,
    private var flags: Int,
    private var available: Boolean
) : Parcelable, Serializable {
    fun getFlags(): Int {
        return flags
    }

    fun getId(): Int {
        return cameraId
    }

    fun getName(): String {
        return name
    }

    /**
     * A blank name falls back to the cam string, a space and the id, e.g. a blank-named camera
     * with id 3 gives the string followed by " 3".
     */
    fun getDisplayName(context: Context): String {
        return if (name.isBlank()) context.getString(R.string.cam) + " " + cameraId else name
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isAvailable(): Boolean {
        return available
    }

    /**
     * Two cameras with the same id but a different name, flags or availability are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoSettingCamera) return false

        if (cameraId != other.cameraId) return false
        if (name != other.name) return false
        if (flags != other.flags) return false
        return available == other.available
    }

    fun setAvailable(available: Boolean) {
        this.available = available
    }

    fun setFlags(flags: Int) {
        this.flags = flags
    }

    fun setName(name: String) {
        this.name = name
    }

    /**
     * Combines the same four fields that equals compares, using the multiply-by-31 pattern, so
     * equal cameras hash alike.
     */
    override fun hashCode(): Int {
        var result = cameraId
        result = 31 * result + name.hashCode()
        result = 31 * result + flags
        result = 31 * result + available.hashCode()
        return result
    }

    override fun toString(): String {
        return "VideoSettingCameraPresentation(id=$cameraId, name=$name, flags=$flags, isAvailable=$available)"
    }

    /**
     * Writes the fields in the order id, name, flags, available, with available as 1 or 0;
     * createFromParcel must read them in that same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(cameraId)
        dest.writeString(name)
        // The parameter named flags holds the Parcel write flags, so this.flags is needed to write
        // the camera's own value.
        dest.writeInt(this.flags)
        dest.writeInt(if (available) 1 else 0)
    }

    /**
     * Parcelable looks up a static field named CREATOR, which the companion object's name
     * supplies.
     */
    companion object CREATOR : Parcelable.Creator<VideoSettingCamera> {
        override fun createFromParcel(parcel: Parcel): VideoSettingCamera {
            return VideoSettingCamera(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(), parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<VideoSettingCamera?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Property-style access to a camera's fields, as the settings list, the pickers and the players
 * read and edit them.
 */
val VideoSettingCamera.id: Int
    get() = getId()

var VideoSettingCamera.name: String
    get() = getName()
    set(value) = setName(value)

var VideoSettingCamera.flags: Int
    get() = getFlags()
    set(value) = setFlags(value)

var VideoSettingCamera.isAvailable: Boolean
    get() = isAvailable()
    set(value) = setAvailable(value)

/** Whether the camera is on the unit (the playback screen's name for isAvailable). */
val VideoSettingCamera.isEnabled: Boolean
    get() = isAvailable()

/** The camera's name as shown, "cam N" for a blank one. */
fun VideoSettingCamera.getName(context: Context): String = getDisplayName(context)
