/*
 * Shows a list of geofences, each with an icon, a name and the count of units inside, and opens a
 * geofence's unit list on tap. The pairs travel only through the args Bundle: the list constructor
 * flattens them into it and the items field rebuilds them. This lets the screen be recreated from
 * its arguments alone.
 */
package app.presentation.geofence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GeoFenceSummaryItemBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import model.GeoFence2
import model.Unit

/**
 * Every geofence with units inside and their number; a tap lists the geofence's units.
 */
class GeoFenceZonesFragment(args: Bundle) : Controller(args) {

    /**
     * Two pairs give a geofence list under .geo_fences and unit lists under .units_0 and .units_1,
     * matched to the geofences by index.
     */
    constructor(items: List<Pair<GeoFence2, List<Unit>>>) : this(Bundle().apply {
        putParcelableArrayList(KEY_GEO_FENCES, ArrayList(items.map { it.first }))
        items.forEachIndexed { index, item -> putParcelableArrayList(KEY_UNITS + index, ArrayList(item.second)) }
    })

    /**
     * A missing geofence list gives no rows; a missing unit list gives that geofence zero units.
     */
    private val items: List<Pair<GeoFence2, List<Unit>>> =
        args.getParcelableArrayList<GeoFence2>(KEY_GEO_FENCES).orEmpty().mapIndexed { index, geoFence ->
            Pair(geoFence, args.getParcelableArrayList<Unit>(KEY_UNITS + index).orEmpty())
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_geofence_units, container, false)
        // The layout of the unit lists opened from the summary: a back button, a title and the list.
        view.findViewById<android.widget.TextView>(R.id.titleView).setText(R.string.dashboard_geofences)
        // Pops this controller itself, not just whatever is on top of the router.
        view.findViewById<View>(R.id.backButton).setOnClickListener { router.popController(this@GeoFenceZonesFragment) }
        // No loading step, because all the data is already in the arguments.
        view.findViewById<View>(R.id.progressView).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.unitsList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ZonesAdapter()
        }
        return view
    }

    private inner class ZonesAdapter : RecyclerView.Adapter<ZonesAdapter.Holder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(GeoFenceSummaryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val (geoFence, units) = items[position]
            val size = holder.binding.root.resources.getDimensionPixelSize(R.dimen.default_list_item_image_size)
            holder.binding.icon.loadIcon(geoFence.icon, geoFence.defaultIconRes(), size)
            holder.binding.name.text = geoFence.name
            holder.binding.count.text = units.size.toString()
            // Hides the divider under the last row only.
            holder.binding.bottomDivider.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
            holder.binding.root.setOnClickListener {
                (activity as? MainActivity)?.appComponent?.navigationHandler()?.showGeofenceUnits(geoFence, units)
            }
        }

        inner class Holder(val binding: GeoFenceSummaryItemBinding) : RecyclerView.ViewHolder(binding.root)
    }

    companion object {
        private const val KEY_GEO_FENCES = ".geo_fences"
        private const val KEY_UNITS = ".units_"
    }
}
