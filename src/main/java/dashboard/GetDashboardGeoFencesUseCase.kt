/*
 * Matches each unit's last known position against every geofence from the repository, keeping
 * repository order. execute builds the unit map with dashboardUnits, then contains picks a test by
 * geofence type: great-circle distance for circles, flat distance to each segment for lines, and
 * ray casting for all other types. Units without a position are never counted.
 */
package dashboard

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import javax.inject.Inject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Each geofence with the monitored units whose last position lies inside it (a circle, a polygon,
 * or within a line's width of the line). Geofences without units are left out.
 */
class GetDashboardGeoFencesUseCase @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val itemRepository: ItemRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>>() {

    override suspend fun execute(): Either<Failure, Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>> {
        val units = dashboardUnits(itemRepository, sessionRepository)
        val result = LinkedHashMap<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>()
        for (geoFence in geoFenceRepository.getGeoFences()) {
            // Only the state is read here; the kept units stay in dashboardUnits order.
            val inside = units.entries.filter { (_, state) ->
                val position = state.position ?: return@filter false
                contains(geoFence, position.latitude, position.longitude)
            }.map { it.key to it.value }
            if (inside.isNotEmpty()) {
                result[geoFence] = inside
            }
        }
        return right(result)
    }

    private fun contains(geoFence: GeoFenceDomainEntity, latitude: Double, longitude: Double): Boolean {
        val points = geoFence.points
        // A geofence with no points contains nothing, and this check also keeps points[0] below
        // from failing.
        if (points.isEmpty()) return false
        return when (geoFence.type) {
            // The first point is the centre, passed with y as latitude and x as longitude; the
            // distance in metres is compared with its radius.
            TYPE_CIRCLE -> distanceMeters(latitude, longitude, points[0].y, points[0].x) <= points[0].radius
            // A line is a chain of segments, and a unit counts if it lies within the larger
            // endpoint radius of any segment. A single point gives no pairs, so the result is
            // false.
            TYPE_LINE -> points.zipWithNext().any { (from, to) ->
                distanceToSegment(latitude, longitude, from, to) <= maxOf(from.radius, to.radius)
            }
            else -> insidePolygon(latitude, longitude, points)
        }
    }

    /** Ray casting over the polygon's edges (x = longitude, y = latitude). */
    private fun insidePolygon(latitude: Double, longitude: Double, points: List<GeoFencePoint>): Boolean {
        var inside = false
        // j trails i, starting at the last point, so the first edge closes the polygon from the
        // last point back to the first.
        var j = points.size - 1
        for (i in points.indices) {
            val a = points[i]
            val b = points[j]
            // The edge must straddle the unit's latitude, which also means b.y differs from a.y,
            // so the division is never by zero. The right side is the edge's longitude at that
            // latitude, and each crossing east of the unit flips inside, so an odd count means
            // inside.
            if ((a.y > latitude) != (b.y > latitude) &&
                longitude < (b.x - a.x) * (latitude - a.y) / (b.y - a.y) + a.x
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    /** Distance from the point to the segment, in metres, on a local flat projection. */
    private fun distanceToSegment(latitude: Double, longitude: Double, from: GeoFencePoint, to: GeoFencePoint): Double {
        // About 111,195 m per degree with this radius.
        val metersPerDegreeLat = EARTH_RADIUS_M * Math.PI / 180
        // Longitude degrees shrink with the cosine of the unit's latitude: at 60° one degree is
        // about 55,597 m.
        val metersPerDegreeLon = metersPerDegreeLat * cos(Math.toRadians(latitude))
        val px = (longitude - from.x) * metersPerDegreeLon
        val py = (latitude - from.y) * metersPerDegreeLat
        val dx = (to.x - from.x) * metersPerDegreeLon
        val dy = (to.y - from.y) * metersPerDegreeLat
        val lengthSquared = dx * dx + dy * dy
        // t is where the point projects onto the segment, as a fraction of its length, clamped so
        // points past an end are measured to that endpoint. A zero-length segment uses from.
        // Example: dx = 100, dy = 0, px = 150, py = 30 gives t = 1.5, clamped to 1, and a distance
        // of √(50² + 30²) ≈ 58.3 m.
        val t = if (lengthSquared == 0.0) 0.0 else ((px * dx + py * dy) / lengthSquared).coerceIn(0.0, 1.0)
        return sqrt((px - t * dx).pow(2) + (py - t * dy).pow(2))
    }

    private fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        // Haversine: a is the squared half-chord, and 2·R·asin(√a) turns it into the arc length in
        // metres.
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * EARTH_RADIUS_M * asin(sqrt(a))
    }

    private companion object {
        /**
         * The type codes checked in contains; any other value, including 2 or null, takes the
         * polygon test.
         */
        const val TYPE_LINE = 1
        const val TYPE_CIRCLE = 3
        const val EARTH_RADIUS_M = 6_371_000.0
    }
}
