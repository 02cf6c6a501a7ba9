/*
 * Converts domain geofence groups into UI group items. The id list is copied into a new mutable
 * list, null ids become an empty list, null visibility becomes false, and the mapped geofences are
 * flattened into one list.
 */
package app.geofence.ui

import app.geofence.ui.GeoFenceGroup as GroupItem
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import geomodel.GeoFenceMapper
import usecase.Flattener

fun GeoFencesGroup.toModel(): GroupItem {
    return GroupItem(geoFencesGroupId,
            resourceId,
            name,
            description,
            geoFencesIds?.toMutableList() ?: mutableListOf(),
            isVisible ?: false,
            Flattener.flatten(GeoFenceMapper.toGeoFences(geoFences)).toMutableList()
    )
}

fun List<GeoFencesGroup>.toModels(): List<GroupItem> {
    return map { it.toModel() }
}
