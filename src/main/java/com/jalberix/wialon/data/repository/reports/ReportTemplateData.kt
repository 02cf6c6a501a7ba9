package com.jalberix.wialon.data.repository.reports

/**
 * A report template as the device stores it (see the domain reports.Template); [itemType] is
 * the server's name ("avl_unit", "avl_unit_group", "avl_geozone", "avl_geozones_group").
 */
data class ReportTemplateData(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val itemType: String,
    val unitBindings: List<Long>? = null,
    val groupBindings: List<Long>? = null,
    val unitsByGroupBindings: List<Long>? = null,
    val geoFenceBindings: List<String>? = null,
    val geoFenceGroupBindings: List<String>? = null
)
