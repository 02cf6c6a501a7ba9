/*
 * Lists report templates and the objects they can run on, executes a report on the server and
 * exports the result as a PDF into the app's cache directory. executeReport stores the page
 * orientation and the item name, and getReport reuses them for the export, so an export always
 * follows the last executed report. The executing flag is set while executeReport runs, so other
 * threads can poll isExecuting. Execution properties are read from and saved to the session.
 */
package app.remote

import android.content.Context
import app.ui.contracts.GeoFenceRepository
import app.ui.contracts.ReportsRepository
import app.ui.contracts.UnitCardView
import com.google.gson.JsonObject
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import com.jalberix.wialon.domain.entities.reports.Template
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import reporting.GeneratedReport
import reporting.ReportGroup
import reporting.ReportItems
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * - core/search_items (as in RemoteItems) of "avl_resource" with flags 8193 -> items with
 *   "rep": {"<id>": {"id", "n", "ct": "avl_unit"|"avl_unit_group"|"avl_geozone"|"avl_geozones_group", "bnd": {"u", "ug", "z", "zg"}}};
 *   of "avl_unit" and "avl_unit_group" with flags 17 (items as in ItemParser)
 * - report/exec_report {"reportResourceId", "reportTemplateId", "reportObjectId", "reportObjectSecId",
 *   "interval": {"from", "to", "flags": 0}} -> {"reportResult": {"tables": [...], "stats": [...]}}; error 7: no access
 * - report/get_report_status {} -> {"status": 4 when done}
 * - report/export_result {"format": 2 (PDF), "pageOrientation", "pageSize": "a4", "attachMap": 1, "fileName"} -> the PDF bytes
 */
@Singleton
class RemoteReports @Inject constructor(
    private val client: RemoteClient,
    private val geoFences: GeoFenceRepository,
    private val session: UnitCardView,
    private val context: Context
) : ReportsRepository {

    /**
     * Volatile so that isExecuting on another thread sees the value written by executeReport.
     */
    @Volatile
    private var executing = false
    /**
     * Set by executeReport and read by getReport, which takes no parameters of its own.
     */
    private var orientation = "portrait"
    private var fileName = "report"

    override fun getTemplates(): List<Template>? = client.search("avl_resource", 8193).flatMap { resource ->
        resource.get("rep").obj()?.entrySet().orEmpty().mapNotNull { it.value.obj() }.map { template(resource.long("id")!!, it) }
    }

    override fun getReportItems(): ReportItems = ReportItems(
        client.search("avl_unit", 17).map { AppUnit(it.long("id")!!, it.str("nm") ?: "").apply { iconUrl = it.str("uri") } },
        client.search("avl_unit_group", 17).map { ItemParser.group(it) }.map { ReportGroup(it.id, it.name, it.iconUrl, it.units) },
        geoFences.getGeoFences(),
        geoFences.getGeoFencesGroups()
    )

    override fun executeReport(
        template: Template, itemId: Long, itemResourceId: Long?, itemName: String, from: Long, to: Long, orientation: String
    ): GeneratedReport? {
        executing = true
        try {
            // For geofence templates the server takes the geofence's resource as the object and
            // the geofence as the secondary id. For unit and group templates the item is the
            // object and the secondary id is 0.
            val geoFence = template.itemType == ItemType.GEOFENCES || template.itemType == ItemType.GEOFENCES_GROUPS
            val result = try {
                // Times arrive in milliseconds and are sent in seconds, e.g. from
                // 1_700_000_000_500 becomes 1_700_000_000.
                client.call(
                    "report/exec_report",
                    json(
                        "reportResourceId" to template.resourceId, "reportTemplateId" to template.id,
                        "reportObjectId" to if (geoFence) itemResourceId else itemId, "reportObjectSecId" to if (geoFence) itemId else 0,
                        "interval" to json("from" to from / 1000, "to" to to / 1000, "flags" to 0)
                    )
                ).obj()?.get("reportResult").obj()
            } catch (e: RemoteException) {
                // An access error becomes a SecurityException carrying the item name; any other
                // server error is rethrown unchanged.
                if (e.code == ACCESS_DENIED) throw SecurityException(itemName) else throw e
            }
            this.orientation = orientation
            fileName = itemName
            // A missing result, or one with neither tables nor stats, yields null and skips the
            // download.
            if (result == null || (result.get("tables").list().isEmpty() && result.get("stats").list().isEmpty())) return null
            return getReport()
        } finally {
            // Reset in finally, so neither a failed request nor an early return leaves the flag
            // set.
            executing = false
        }
    }

    override fun isReportReady(): Boolean = client.call("report/get_report_status").obj()?.long("status") == DONE

    override fun getReport(): GeneratedReport = GeneratedReport(
        client.download(
            "report/export_result",
            json("format" to 2, "pageOrientation" to orientation, "pageSize" to "a4", "attachMap" to 1, "fileName" to fileName),
            File(context.cacheDir, "report.pdf")
        ).path
    )

    override fun isExecuting(): Boolean = executing

    override fun observeExecutionProperties(): Flow<ReportExecutionPropertiesDomain?> = flow {
        // Emits once. Stored properties with a template id of 0 or below count as none and emit
        // null.
        emit(session.getReportExecutionProperties().takeIf { it.reportTemplateId > 0 })
    }

    override fun saveExecutionProperties(properties: ReportExecutionPropertiesDomain) = session.saveReportExecutionProperties(properties)

    private fun template(resourceId: Long, json: JsonObject): Template {
        val bindings = json.get("bnd").obj()
        // Both helpers return null when the template has no bindings object or no entry of that
        // name. Unit and group bindings are read as numbers, geofence bindings as strings.
        fun ids(name: String) = bindings?.get(name)?.list()?.map { it.asLong }
        fun keys(name: String) = bindings?.get(name)?.list()?.map { it.asString }
        // An unknown or missing "ct" falls back to units.
        return Template(
            json.long("id")!!, resourceId, json.str("n") ?: "",
            when (json.str("ct")) {
                "avl_unit_group" -> ItemType.GROUPS
                "avl_geozone" -> ItemType.GEOFENCES
                "avl_geozones_group" -> ItemType.GEOFENCES_GROUPS
                else -> ItemType.UNITS
            },
            ids("u"), ids("ug"), null, keys("z"), keys("zg")
        )
    }

    private companion object {
        const val ACCESS_DENIED = 7
        const val DONE = 4L
    }
}
