package mappers

import com.jalberix.wialon.domain.entities.video.VideoFilesDomain
import model.VideoFilesModel
import java.util.Calendar
import java.util.TimeZone

/**
 * The server's files as the video screens show them. A file belongs to the event of its first
 * tag (time, name, tag type); its day is taken in UTC, only to order files of one time together.
 */
fun mapToVideoFilesModels(list: List<VideoFilesDomain>): List<VideoFilesModel> =
    list.mapIndexed { index, file ->
        val tag = file.tags.firstOrNull()
        val eventTime = tag?.eventTime ?: file.startTime
        VideoFilesModel(
            id = index.toLong(),
            channelId = file.channelId,
            cameraId = file.channelId,
            source = file.url,
            uri = file.url,
            startTime = file.startTime,
            duration = tag?.duration ?: file.duration,
            date = startOfDay(eventTime),
            time = eventTime,
            name = tag?.name,
            type = tag?.type ?: "",
            isLocal = file.local
        )
    }

private fun startOfDay(timeSec: Long): Long =
    Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        timeInMillis = timeSec * 1000
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis / 1000
