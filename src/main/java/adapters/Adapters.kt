package adapters

import app.geofence.ui.GeoFenceGroup
import app.geofence.ui.GroupsAdapter

/**
 * Hands [items] to the geofence list's adapter, which redraws the list.
 */
fun setItems(adapter: GroupsAdapter, items: List<GeoFenceGroup>) {
    adapter.setItems(items, true)
}
