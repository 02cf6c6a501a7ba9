/*
 * Shows a dashboard with two lists: unit counts grouped by status, and unit counts grouped by
 * geofence. The presenter loads the data and pushes it back through the view callbacks, which fill
 * two RecyclerView adapters. Tapping a row opens that group's units and remembers the pair, so a
 * later controller event can open the same group again. onCreateView must create the states
 * adapter before attaching it. Every binding access goes through checkNotNull, so view callbacks
 * need the view to exist.
 */
package ui

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.twotrack.twotrackgpstracking.R
import dashboard.UnitStatus
import model.GeoFence2
import model.Unit
import tl.formatCount
import tl.getDimensionPx
import tl.hide
import tl.makeInvisible
import tl.show
import app.ui.binding.FragmentGeoFencesBinding
import app.ui.binding.GeoFenceSummaryItemBinding
import app.ui.binding.StateItemBinding
import app.alert.AlertEvent
import app.alert.ControllerEventListener
import app.alert.ViewStateScreen

class GeoFencesFragment : ViewStateScreen<GeoFencesView, GeoFencesPresenter, GeoFencesViewState>(), GeoFencesView {

    /**
     * Created once in onCreateView and kept across refreshes, so the rows it holds survive
     * onRefresh.
     */
    private var statesAdapter: StatesAdapter? = null
    /**
     * Replaced by a new, empty adapter each time setupGeoFencesList runs.
     */
    private var geoFencesAdapter: GeoFenceAdapter? = null
    private var _binding: FragmentGeoFencesBinding? = null

    /**
     * Throws IllegalStateException while _binding is still null, so this getter is only usable
     * after onCreateView.
     */
    private val binding get() = checkNotNull(_binding)

    /**
     * Last status row the user tapped. It stays null until a tap, and the OpenMotionStateUnits
     * event does nothing until then.
     */
    private var geoFencesState: Pair<UnitStatus?, List<Unit>>? = null
    /**
     * Last geofence row the user tapped. It is reset to null when the summary button opens all
     * geofences, so OpenGeoFenceUnits then does nothing.
     */
    private var selectedUnitsState: Pair<GeoFence2, List<Unit>>? = null

    /**
     * Replays the last remembered selection for each controller event. An event that arrives
     * before any selection is ignored.
     */
    private val controllerListener = ControllerEventListener { controllerEvent ->
        when (controllerEvent) {
            OpenMotionStateUnits -> {
                geoFencesState?.let { presenter.openMotionStateUnits(it) }
            }
            OpenGeoFenceUnits -> {
                selectedUnitsState?.let { presenter.openGeoFenceUnits(it) }
            }
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Passing true makes requestData start the presenter's first load.
        requestData(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentGeoFencesBinding.inflate(inflater, container, false)

        // Must run before setupStatesList, which attaches whatever statesAdapter holds at that
        // moment.
        createStatesAdapter()
        setupStatesList()
        setupGeoFencesList()

        return binding.root
    }

    override fun createPresenter(): GeoFencesPresenter = component.geoFencesPresenter()

    override fun createViewState(): GeoFencesViewState = GeoFencesViewState()

    /**
     * Reattaches the existing states adapter, so its current rows stay visible. It then builds a
     * new geofence adapter that starts empty until the reload calls showGeoFences.
     */
    override fun onRefresh(pullToRefresh: Boolean) {
        setupStatesList()
        setupGeoFencesList()
        presenter.reload()
    }

    override fun hideStatesProgress() {
        // Returns before touching binding when there is no view, so a late presenter callback
        // doesn't hit the checkNotNull in the getter.
        if (view == null) return
        binding.statesProgressBar.hide()
    }

    override fun hideGeoFencesSection() { binding.geoFencesSection.hide() }

    override fun showStates(units: List<Pair<UnitStatus?, List<Unit>>>) {
        // Does nothing if createStatesAdapter found no activity and left the adapter null.
        statesAdapter?.setItems(units)
    }

    override fun requestData(pullToRefresh: Boolean) {
        // With false nothing is requested; only true starts presenter.loadData.
        if (pullToRefresh) {
            presenter.loadData()
        }
    }

    override fun refreshData() {
        presenter.reload()
    }

    override fun showGeoFences(geoFences: List<Pair<GeoFence2, List<Unit>>>) {
        if (view == null) return
        // Shown again when units entered a geofence after a load that found none.
        binding.geoFencesSection.show()
        // The button receives the full list, while the adapter below shows at most three entries.
        binding.geoFencesUnitsButton.setOnClickListener { onOpenUnitsClick(geoFences) }
        geoFencesAdapter?.setItems(geoFences)
    }

    override fun showNoUnitHint() {
        binding.statusBar.makeInvisible()
        binding.noUnitHint.show()
    }

    override fun hideGeoFencesProgress() {
        if (view == null) return
        binding.geoFencesProgressBar.hide()
    }


    override fun getListener(): ControllerEventListener = controllerListener

    private fun setupGeoFencesList() {
        val recyclerView = binding.geoFencesList
        geoFencesAdapter = GeoFenceAdapter(
            onItemClick = {
                presenter.openGeoFenceUnits(it)
                selectedUnitsState = it
            }
        )
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = geoFencesAdapter
        // Nested scrolling is turned off so the list scrolls with its parent rather than on its
        // own.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)
    }

    private fun setupStatesList() {
        val recyclerView = binding.statesList
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = statesAdapter
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)
    }


    private fun createStatesAdapter() {
        // Without an activity the adapter stays null, and showStates later has no effect.
        val activity = activity ?: return

        statesAdapter = StatesAdapter(activity) {
            // Stored so OpenMotionStateUnits can reopen the same status group.
            geoFencesState = it
            presenter.openMotionStateUnits(it)
        }
        // Eight empty rows are shown until the real states arrive
        statesAdapter?.setItems(
            listOf(
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList())
            )
        )
    }

    private fun onOpenUnitsClick(geoFences: List<Pair<GeoFence2, List<Unit>>>) {
        // Clearing the single-geofence selection keeps a later OpenGeoFenceUnits event from
        // reopening a stale row.
        selectedUnitsState = null
        presenter.openGeoFencesUnits(geoFences)
    }

    data object OpenMotionStateUnits : AlertEvent
    data object OpenGeoFenceUnits : AlertEvent

    /**
     * Holds status rows as (status, units) pairs. A row with a null status is a placeholder.
     */
    private class StatesAdapter(
        private val context: Context,
        private val onItemClick: (Pair<UnitStatus?, List<Unit>>) -> kotlin.Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items: MutableList<Pair<UnitStatus?, List<Unit>>> = mutableListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StateViewHolder =
            StateViewHolder(
                StateItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is StateViewHolder) {
                // The last row is told so it can hide its bottom divider. With eight rows, only
                // position 7 gets true.
                holder.bind(items[position], onItemClick, position == itemCount - 1)
            }
        }

        override fun getItemCount(): Int = items.size


        /**
         * Replaces all rows at once and redraws the whole list instead of diffing.
         */
        fun setItems(units: List<Pair<UnitStatus?, List<Unit>>>) {
            items.clear()
            items.addAll(units)
            notifyDataSetChanged()
        }

        inner class StateViewHolder(
            private val binding: StateItemBinding,
        ) : RecyclerView.ViewHolder(binding.root) {

            private var currentItem: Pair<UnitStatus?, List<Unit>>? = null

            fun bind(
                item: Pair<UnitStatus?, List<Unit>>,
                onItemClick: (Pair<UnitStatus?, List<Unit>>) -> kotlin.Unit,
                isLast: Boolean,
            ) {
                // Placeholder rows return here before any view is touched, so bind gives them no
                // text, icon, count or click listener.
                val state = item.component1() ?: return
                val context = binding.root.context

                if (isLast) binding.bottomDivider.hide() else binding.bottomDivider.show()

                currentItem = item

                // Maps each status to its label, icon and count colour. Online and moving share
                // the success colour; stationary and stationary-with-ignition-on share the
                // critical colour.
                val (text, res, color) = when (state) {
                    UnitStatus.ONLINE -> Triple(
                        context?.getString(R.string.online),
                        R.drawable.ic_dashboard_online,
                        R.color.text_success
                    )
                    UnitStatus.OFFLINE -> Triple(
                        context?.getString(R.string.offline),
                        R.drawable.ic_dashboard_offline,
                        R.color.text_secondary
                    )
                    UnitStatus.NO_MESSAGES -> Triple(
                        context?.getString(R.string.dashboard_no_messages),
                        R.drawable.ic_dashboard_no_messages,
                        R.color.text_secondary
                    )
                    UnitStatus.NO_CURRENT_DATA -> Triple(
                        context?.getString(R.string.dashboard_no_actual_state),
                        R.drawable.ic_dashboard_no_actual_state,
                        R.color.text_secondary
                    )
                    UnitStatus.DATA_DETERMINED_BY_LBS -> Triple(
                        context?.getString(R.string.dashboard_lbs_detected_data),
                        R.drawable.ic_dashboard_lbs_detected_data,
                        R.color.text_warning
                    )
                    UnitStatus.STATIONARY_IGNITION_ON -> Triple(
                        context?.getString(R.string.dashboard_stationary_ignition_on),
                        R.drawable.ic_dashboard_stationary_with_ignition_on,
                        R.color.text_critical
                    )
                    UnitStatus.MOVING -> Triple(
                        context?.getString(R.string.dashboard_moving),
                        R.drawable.ic_dashboard_moving,
                        R.color.text_success
                    )
                    UnitStatus.STATIONARY -> Triple(
                        context?.getString(R.string.dashboard_stationary),
                        R.drawable.ic_dashboard_stationary,
                        R.color.text_critical
                    )
                    else -> Triple("", 0, 0)
                }

                binding.icon.setImageDrawable(ContextCompat.getDrawable(context, res))
                binding.statusText.text = text
                // Reserves width for four digits so counts line up across rows.
                binding.count.minWidth = measureMinWidth(4, context.resources.getDimension(R.dimen.text_xlarge), Typeface.DEFAULT_BOLD)
                // The count is the size of the row's unit list.
                binding.count.text = formatCount(item.second.size)
                binding.count.setTextColor(ContextCompat.getColor(context, color))

                // The whole pair is passed back, so the fragment can remember it and the presenter
                // can list those units.
                binding.root.setOnClickListener { onItemClick(item) }
            }

            /**
             * Measures one bold "0" at the given size and multiplies. If "0" is 20.6 px wide, four
             * characters give 82.4, which truncates to 82.
             */
            private fun measureMinWidth(charCount: Int, textSize: Float, typeface: Typeface): Int {
                val paint = Paint().apply {
                    this.textSize = textSize
                    this.typeface = typeface
                }
                val sampleText = "0"
                val charWidth = paint.measureText(sampleText)
                return (charCount * charWidth).toInt()
            }

        }
    }

    /**
     * Declared inner so setItems can reach the fragment's binding and toggle the divider above the
     * list.
     */
    private inner class GeoFenceAdapter(
        private val onItemClick: (Pair<GeoFence2, List<Unit>>) -> kotlin.Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val units: MutableList<Pair<GeoFence2, List<Unit>>> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeoFenceViewHolder =
            GeoFenceViewHolder(
                GeoFenceSummaryItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is GeoFenceViewHolder) {
                holder.bind(units[position], onItemClick, position == itemCount - 1)
            }
        }

        override fun getItemCount(): Int = units.size


        /**
         * Keeps at most three entries. With five geofences three rows appear and the divider
         * shows; with an empty list there are no rows and the divider is hidden.
         */
        fun setItems(units: List<Pair<GeoFence2, List<Unit>>>) {
            this.units.clear()
            // Only the first three geofences are listed
            this.units.addAll(units.take(3))

            if (units.isEmpty()) binding.geoFencesDivider.hide()
            else binding.geoFencesDivider.show()

            notifyDataSetChanged()
        }

        inner class GeoFenceViewHolder(
            private val binding: GeoFenceSummaryItemBinding,
        ) : RecyclerView.ViewHolder(binding.root) {

            fun bind(
                item: Pair<GeoFence2, List<Unit>>,
                onItemClick: (Pair<GeoFence2, List<Unit>>) -> kotlin.Unit,
                isLast: Boolean,
            ) {
                val context = binding.root.context

                if (isLast) binding.bottomDivider.hide() else binding.bottomDivider.show()

                // A geofence whose id is 0 gets no click handler. The listener is also cleared
                // explicitly so a recycled row doesn't keep an earlier item's handler.
                if (item.component1().id != 0L) {
                    binding.root.setOnClickListener { onItemClick(item) }
                } else binding.root.setOnClickListener(null)

                val iconUrl = item.component1().icon
                // With an icon URL, loadIcon gets the default icon and the list-item image size as
                // well. Without a URL, only the default drawable is shown.
                if (iconUrl != null) {
                    binding.icon.loadIcon(iconUrl, item.component1().defaultIconRes(), getDimensionPx(context, R.dimen.default_list_item_image_size))
                } else {
                    binding.icon.setImageDrawable(context.getDrawable(item.component1().defaultIconRes()))
                }

                binding.name.text = item.component1().name
                binding.count.text = formatCount(item.component2().size)
                // Geofences that contain units get the unit circle background and an arrow. Empty
                // ones get a gray circle and no arrow.
                if (item.component2().isNotEmpty()) {
                    binding.icon.background = context.getDrawable(R.drawable.unit_icon_circle_background)
                    binding.arrow.show()
                } else {
                    binding.icon.background = context.getDrawable(R.drawable.gray_circle)
                    binding.arrow.hide()
                }
            }
        }
    }
}
