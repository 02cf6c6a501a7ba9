package reporting

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

/**
 * Everything a report can be built for.
 */
class ReportItems(
    val units: List<AppUnit>,
    val groups: List<ReportGroup>,
    val geoFenceDomainEntities: List<GeoFenceDomainEntity>,
    val geoFencesGroup: List<GeoFencesGroup>
)

class ReportGroup(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val unitIds: List<Long>
)

/**
 * A report exported to a local file.
 */
class GeneratedReport(val file: String)
