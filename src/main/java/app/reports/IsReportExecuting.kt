package app.reports

import app.ui.contracts.ReportsRepository
import javax.inject.Inject

/**
 * Tells whether a report started from this app is still being built.
 */
class IsReportExecuting @Inject constructor(
    private val repository: ReportsRepository
) {
    fun isExecuting(): Boolean = repository.isExecuting()
}
