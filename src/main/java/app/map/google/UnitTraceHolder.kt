package app.map.google

import com.google.android.gms.maps.model.Polyline

/**
 * The polylines drawn for one unit trace, kept so they can be removed together.
 */
class UnitTraceHolder(val polylines: ArrayList<Polyline>?)
