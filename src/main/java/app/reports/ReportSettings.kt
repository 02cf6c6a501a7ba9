package app.reports

/**
 * Preset for the Reports page: unitIds holds the unit id and the unit group id (either may be
 * null); times are milliseconds.
 */
data class ReportSettings(
    val unitIds: List<Long?>,
    val fromInMs: Long,
    val toInMs: Long,
)
