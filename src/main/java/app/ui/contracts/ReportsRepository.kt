package app.ui.contracts

import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import com.jalberix.wialon.domain.entities.reports.Template
import kotlinx.coroutines.flow.Flow
import reporting.GeneratedReport
import reporting.ReportItems

/**
 * Report templates, report execution on the tracking server and the last execution's settings.
 * Calls block; use cases run them off the main thread.
 */
interface ReportsRepository {
    fun getTemplates(): List<Template>?
    fun templates(): List<Template>? = getTemplates()

    /** Units, unit groups, geofences and geofence groups a report can be built for. */
    fun getReportItems(): ReportItems

    /**
     * Builds the report on the server, waits for it and exports it to a local file; null when the
     * report has no data. Throws SecurityException when the user may not build reports for the
     * item.
     */
    fun executeReport(
        template: Template,
        itemId: Long,
        itemResourceId: Long?,
        itemName: String,
        from: Long,
        to: Long,
        orientation: String
    ): GeneratedReport?

    /** True when the report started last (e.g. before the screen was recreated) is ready. */
    fun isReportReady(): Boolean

    /** Exports the ready report to a local file. */
    fun getReport(): GeneratedReport

    /** True while a report started by this app is being built. */
    fun isExecuting(): Boolean

    /** The saved settings of the last build, read once per collection (null: none saved). */
    fun observeExecutionProperties(): Flow<ReportExecutionPropertiesDomain?>

    fun saveExecutionProperties(properties: ReportExecutionPropertiesDomain)
}
