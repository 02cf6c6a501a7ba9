/*
 * A callback receiving a MapUnitMarker; MapView2.setOnUnitSelectListener registers one.
 */
package app.map

import app.map.markers.MapUnitMarker

interface OnUnitClickListener {
    fun onUnitClick(p0: MapUnitMarker)
}
