/*
 * Contract for a unit's video files: listing by time range and channel, getting a playback URL,
 * saving a recording with location and duration, and deleting by name.
 */
package app.ui.contracts

import com.jalberix.wialon.domain.entities.video.VideoFilesDomain

interface VideoFilesView2 {
    fun getVideoFiles(unitId: Long, from: Long, to: Long, channel: String): List<VideoFilesDomain>
    fun getVideoUrl(unitId: Long? , time: Long , channel: Int , name: String): String
    fun saveVideo(unitId: Long, channelName: String, channel: Int, latitude: Double, longitude: Double, duration: Int, name: String)
    fun deleteVideos(names: List<String>, unitId: Long, channel: String)
}
