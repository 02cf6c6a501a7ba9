/*
 * Holds the editable camera list that the settings screen shows, and moves it between components
 * as a Parcelable or Serializable. selectCamera and deselectCamera keep bit 0x01 of a camera's
 * flags in step with its availability. selectCamera adds a missing camera and keeps the list
 * sorted by id. toSummaryItems flattens the list into id, flags and name triples.
 */
package app.videosettings

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.Comparator
import java.util.NoSuchElementException

data class VideoSettingsPresentation(
    var cameras: MutableList<VideoSettingCamera>,
) : Parcelable, Serializable {
    companion object {
        const val MAX_CAMERAS = 8
        /**
         * Android looks up this static field by name to rebuild the object from a Parcel.
         */
        @JvmField val CREATOR: Parcelable.Creator<VideoSettingsPresentation> = VideoSettingsPresentationCreator()

        /**
         * Returns a list of Triple (containing ID (Int), Flags (Int), Name (String)).
         */
        fun VideoSettingsPresentation.toSummaryItems(context: Context): List<Triple<Int, Int, String>> {
            // Each property is read inside its own try, so a NoSuchElementException leaves that
            // value and any read after it at 0, 0 or an empty name.
            return this.cameras.map { camera ->
                var id = 0
                var flags = 0
                var displayName = ""
                try {
                    id = camera.id
                    try {
                        flags = camera.flags
                        try {
                            displayName = camera.name
                        } catch (e: NoSuchElementException) {
                            // Swallow the exception
                        }
                    } catch (e: NoSuchElementException) {
                        // Swallow the exception
                    }
                } catch (e: NoSuchElementException) {
                    // Swallow the exception
                }
                Triple(id, flags, displayName)
            }
        }
    }

    fun getEnabledCount(): Int {
        return cameras.count { it.isAvailable }
    }

    fun deselectCamera(id: Int) {
        val camera = cameras.firstOrNull { camera -> camera.id == id }
        if (camera != null ) {
            camera.isAvailable = false
            // Clears bit 0x01 only: flags 3 becomes 2, and 2 stays 2.
            camera.flags = if ((camera.flags and 0x01) != 0x00) {
                camera.flags xor 0x01
            } else {
                camera.flags
            }
        }
    }

    fun selectCamera(id: Int) {
        val camera = cameras.firstOrNull { camera -> camera.id == id }
        camera?.let {
            it.isAvailable = true
            it.flags = it.flags or 0x01
        } ?: run {
            // An unknown id gets a new available camera with only bit 0x01 set, and the sort keeps
            // ids ascending, so adding 4 to ids 1 and 5 places it second.
            cameras.add(
                VideoSettingCamera(
                    cameraId = id,
                    name = "",
                    flags = 0x01,
                    available = true,
                )
            )
            cameras.sortWith(CameraIdComparator())
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The layout is the count followed by each camera in order, and createFromParcel reads
        // exactly that many cameras back in the same order.
        dest.writeInt(this.cameras.size)
        this.cameras.forEach { camera -> camera.writeToParcel(dest, flags) }
    }

    class VideoSettingsPresentationCreator : Parcelable.Creator<VideoSettingsPresentation> {
        override fun createFromParcel(source: Parcel): VideoSettingsPresentation {
            val cameraCount = source.readInt()
            val cameras = MutableList<VideoSettingCamera>(cameraCount) {
                VideoSettingCamera.CREATOR.createFromParcel(source)
            }
            return VideoSettingsPresentation(cameras = cameras)
        }
        override fun newArray(size: Int): Array<VideoSettingsPresentation?> {
            return arrayOfNulls<VideoSettingsPresentation>(size)
        }
    }

    internal class CameraIdComparator : Comparator<VideoSettingCamera> {
        override fun compare(a: VideoSettingCamera, b: VideoSettingCamera): Int {
            return a.id.compareTo(b.id)
        }
    }
}

/** Java-style access to the camera list, as the camera pickers call it. */
fun VideoSettingsPresentation.getCameras(): MutableList<VideoSettingCamera> = cameras

fun VideoSettingsPresentation.setCameras(cameras: MutableList<VideoSettingCamera>) {
    this.cameras = cameras
}
