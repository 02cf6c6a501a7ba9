package tracks

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The pages of the current track already read, by message index.
 */
interface TracksLocal {
    fun clear()

    /** The cached messages with an index in [from]..[to]; empty unless the whole range is cached. */
    fun get(from: Long, to: Long): List<TrackPoint>

    fun save(points: List<TrackPoint>)
}

@Singleton
class TracksMemoryCache @Inject constructor() : TracksLocal {
    private val points = sortedMapOf<Long, TrackPoint>()

    @Synchronized
    override fun clear() = points.clear()

    @Synchronized
    override fun get(from: Long, to: Long): List<TrackPoint> {
        val range = points.subMap(from, to + 1).values.toList()
        return if (range.size.toLong() == to - from + 1) range else emptyList()
    }

    @Synchronized
    override fun save(points: List<TrackPoint>) {
        points.forEach { this.points[it.index] = it }
    }
}
