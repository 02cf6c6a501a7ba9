/*
 * A callback receiving a MapUnitMarker; MapView2.setOnMarkerSelectedListener registers one.
 */
package app.map

import app.map.markers.MapUnitMarker

interface OnUnitSelectedListener {
    fun onUnitSelected(p0: MapUnitMarker)
}
