package com.jalberix.wialon.domain.entities.reports

/**
 * A report template of a resource, for the kind of item [itemType]. The bindings limit the
 * template to those items (null: any); geofence bindings are "<resourceId>_<id>".
 */
data class Template(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val itemType: ItemType,
    val unitBindings: List<Long>? = null,
    val groupBindings: List<Long>? = null,
    val unitsByGroupBindings: List<Long>? = null,
    val geoFenceBindings: List<String>? = null,
    val geoFenceGroupBindings: List<String>? = null
)
