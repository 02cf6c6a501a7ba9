package app.remote

import app.events.EventObservable
import app.events.EventType
import app.ui.contracts.VideoFilesView2
import app.video.VideoRepository
import app.videosettings.VideoSettingCamera
import app.videosettings.VideoSettingsPresentation
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.FenbeFenDomain
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.video.VideoFilesDomain
import com.jalberix.wialon.domain.entities.video.VideoTagDomain
import gf.PositionMapper
import gf.UnitRepository
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * The units' cameras, their recorded files and timelines. Times are epoch seconds.
 *
 * - core/search_items of "avl_unit", flags 0x2001 -> items {"id", "nm", "uri", "video": {"cameras": [{"id", "name", "flags", "available"}]}}
 * - video/get_timeline {"itemId", "from", "to", "channel"} -> {"tm", "from", "to", "segments": [[start, end], ...]}
 * - video/update_settings {"itemId", "cameras": [{"id", "flags", "name"}]} -> {}
 * - messages/load_interval {"itemId", "timeFrom", "timeTo", "flags": 1, "flagsMask": 65281, "loadCount"} -> {"messages": [{"t", "pos"}]}
 * - core/search_item {"id", "flags": 1025} -> {"item": {"pos"}}
 * - video/list_files {"itemId", "from", "to", "channel"} -> {"files": [{"channel", "start", "duration", "url", "local",
 *   "tags": [{"time", "duration", "name", "type"}]}]}
 * - video/get_url {"itemId", "time", "channel", "name"} -> {"url"}
 * - video/save_file {"itemId", "channelName", "channel", "from", "to", "duration", "name"} -> {}
 * - video/delete_files {"itemId", "channel", "names"} -> {}
 */
class RemoteVideo @Inject constructor(
    private val client: RemoteClient,
    private val localUnits: UnitRepository,
    private val bus: EventObservable
) : VideoRepository, VideoFilesView2 {

    override fun getVideoUnits(): List<AppUnit> = client.search("avl_unit", 0x2001).mapNotNull { item ->
        val cameras = item.get("video").obj()?.get("cameras").list().mapNotNull { it.obj() }
            .map { VideoSettingCamera(it.long("id")!!.toInt(), it.str("name") ?: "", it.long("flags")?.toInt() ?: 0, it.get("available")?.asBoolean != false) }
        if (cameras.isEmpty()) return@mapNotNull null
        AppUnit(item.long("id")!!, item.str("nm") ?: "").apply {
            iconUrl = item.str("uri")
            videoSettings = VideoSettingsPresentation(cameras.toMutableList())
            fenbeFen = timelines[id]
        }
    }

    /** The timeline is kept in [timelines] (the current unit's `fenbeFen`), then VIDEO_TIMELINE_UPDATED is posted. */
    override fun requestPlaybackTimeline(unitId: Long, from: Long, to: Long, channel: Int) {
        val answer = client.call("video/get_timeline", json("itemId" to unitId, "from" to from, "to" to to, "channel" to channel)).obj()!!
        timelines[unitId] = FenbeFenDomain(
            answer.long("tm") ?: 0, answer.long("from") ?: from, answer.long("to") ?: to,
            answer.get("segments").list().map { it.list() }.map { TimelineSegmentDomain(it[0].asLong, it[1].asLong) }
        )
        bus.post(EventType.VIDEO_TIMELINE_UPDATED)
    }

    override fun updateVideoSettings(unitId: Long, cameras: List<Triple<Int, Int, String>>) {
        client.call("video/update_settings", json("itemId" to unitId, "cameras" to cameras.map { json("id" to it.first, "flags" to it.second, "name" to it.third) }))
    }

    override fun getUnitLocations(unitId: Long, from: Long, to: Long): List<Position> = client.call(
        "messages/load_interval",
        json("itemId" to unitId, "timeFrom" to from, "timeTo" to to, "flags" to 1, "flagsMask" to 65281, "loadCount" to 0xffffffffL)
    ).obj()?.get("messages").list().mapNotNull { message ->
        message.obj()?.let { ItemParser.position(it.get("pos").obj()?.apply { if (!has("t")) add("t", it.get("t")) }) }
    }.map(PositionMapper::toPosition)

    override fun getUnitLocation(unitId: Long, refresh: Boolean): Position? = if (refresh) {
        client.call("core/search_item", json("id" to unitId, "flags" to 1025)).obj()?.get("item").obj()
            ?.let { ItemParser.position(it.get("pos").obj()) }?.let(PositionMapper::toPosition)
    } else {
        localUnits.getUnit(unitId)?.position?.let(PositionMapper::toPosition)
    }

    override fun getVideoFiles(unitId: Long, from: Long, to: Long, channel: String): List<VideoFilesDomain> =
        client.call("video/list_files", json("itemId" to unitId, "from" to from, "to" to to, "channel" to channel)).obj()
            ?.get("files").list().mapNotNull { it.obj() }.map { file ->
                VideoFilesDomain(
                    unitId, file.long("channel")?.toInt() ?: 0, file.long("start") ?: 0, file.long("duration") ?: 0,
                    file.str("url") ?: "", file.get("local")?.asBoolean == true,
                    file.get("tags").list().mapNotNull { it.obj() }.map { VideoTagDomain(it.long("time"), it.long("duration"), it.str("name"), it.str("type") ?: "") }
                )
            }

    override fun getVideoUrl(unitId: Long?, time: Long, channel: Int, name: String): String =
        client.call("video/get_url", json("itemId" to unitId, "time" to time, "channel" to channel, "name" to name)).obj()?.str("url") ?: ""

    /** [latitude]/[longitude] carry the clip's start and end times (SavePlaybackUseCase passes from/to). */
    override fun saveVideo(unitId: Long, channelName: String, channel: Int, latitude: Double, longitude: Double, duration: Int, name: String) {
        client.call(
            "video/save_file",
            json("itemId" to unitId, "channelName" to channelName, "channel" to channel, "from" to latitude.toLong(), "to" to longitude.toLong(), "duration" to duration, "name" to name)
        )
    }

    override fun deleteVideos(names: List<String>, unitId: Long, channel: String) {
        client.call("video/delete_files", json("itemId" to unitId, "channel" to channel, "names" to names))
    }

    companion object {
        /** The last timeline received per unit. */
        val timelines = ConcurrentHashMap<Long, FenbeFenDomain>()
    }
}
