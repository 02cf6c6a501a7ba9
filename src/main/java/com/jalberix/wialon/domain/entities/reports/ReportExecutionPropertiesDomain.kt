package com.jalberix.wialon.domain.entities.reports

/**
 * The last report run: which template, for which item, and in which page orientation.
 */
data class ReportExecutionPropertiesDomain(
    val reportTemplateId: Long,
    val reportTemplateResourceId: Long,
    val itemId: Long,
    val itemResourceId: Long?,
    val reportOrientation: String?
)
