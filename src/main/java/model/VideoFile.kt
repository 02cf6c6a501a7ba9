package model

import java.util.SimpleTimeZone

/**
 * The files of one event (one [time], epoch seconds), one per camera, shown as one row. Its
 * [type] and locality are those of its first file.
 */
class VideoFile(
    val items: MutableList<VideoFilesModel>,
    val date: Long,
    val time: Long,
    val name: String?,
    val timeZone: SimpleTimeZone?
) {
    var isSelected: Boolean = false

    val type: String
        get() = items.firstOrNull()?.type ?: ""

    val isLocal: Boolean
        get() = items.firstOrNull()?.isLocal ?: false
}
