/*
 * Holds the selected unit ids and a report's start and end times in milliseconds.
 */
package app.reports

data class ReportSettingsUiModel(
    val unitIds: List<Long>,
    val fromInMs: Long,
    val toInMs: Long,
)
