package app.map

import mapobjects.MapUnitMarker

/**
 * Registered through MapView2.setOnUnitSelectListener and receives the clicked marker.
 */
interface OnUnitClickListener {
    fun onClick(p0: MapUnitMarker)
}
