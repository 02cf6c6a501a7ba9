/*
 * Shows units opened from the summary in a list with their cards, and for one geofence ties that
 * list to the presenter's address loading. UnitsListScreen owns the view binding, the adapter, the
 * menu and the navigation to details; GeoFenceUnitsController adds the geofence, title and empty
 * text, and starts loading on attach with the units passed in. The presenter pushes units, count,
 * empty state and progress back through the UnitMenuView calls. Card taps pop this screen and
 * dispatch a details event to the activity.
 */
package geofenceunits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.access.AccessFlag
import app.alert.ViewStateScreen
import app.alert.dispatchEvent
import app.menu.UnitPopupMenu
import app.monitoring.MonitoringContainerController
import app.ui.binding.GeoFenceUnitsBinding
import app.unitcard.UnitCardUiState
import app.unitdetails.UnitDetailsController
import ch.twotrack.twotrackgpstracking.R
import java.util.Locale
import model.GeoFence2
import model.Unit
import presentation.unitcard.SimpleUnitCard
import theme.AppTheme
import unitmenu2.UnitMenuActions
import unitmenu2.UnitMenuState
import unitmenu2.UnitMenuView
import utils.ViewUtils

/**
 * The units inside one geofence (opened from the summary), kept up to date while shown. A tap on
 * a unit opens its details; its menu offers the unit actions.
 */
class GeoFenceUnitsController(args: Bundle) : UnitsListScreen(args) {

    /**
     * Packs the geofence and units into the args bundle, since the controller is rebuilt from that
     * bundle alone.
     */
    constructor(geoFence: GeoFence2, units: List<Unit>) : this(Bundle().apply {
        putParcelable(KEY_GEOFENCE, geoFence)
        putParcelableArrayList(UnitsListScreen.KEY_UNITS, ArrayList(units))
    })

    /**
     * Throws at construction if the args hold no geofence, so every instance needs the bundle from
     * the other constructor or one with KEY_GEOFENCE.
     */
    private val geoFence: GeoFence2 = args.getParcelable(KEY_GEOFENCE)!!

    override val title: String get() = geoFence.name

    override val summaryState = UnitDetailsController.Companion.SummaryState.GEO_FENCES_SCREEN

    override val emptyText = R.string.no_units_in_geofence

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Starts loading for this geofence with the units given at creation each time the view
        // attaches.
        presenter.loadAddressUnits(geoFence, initialUnits)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Passes false to refreshAddress after detaching, the same call setBlockScreenEnabled
        // makes with its flag.
        presenter.refreshAddress(false, geoFence)
    }

    override fun setBlockScreenEnabled(enabled: Boolean) {
        // A change that starts before this screen is attached finds no presenter yet: onAttach loads.
        if (isAttached) presenter.refreshAddress(enabled, geoFence)
    }

    private companion object {
        const val KEY_GEOFENCE = "GeoFence"
    }
}

/**
 * A list of units opened from the summary (title, count, the units' cards). A tap on a unit opens
 * its details; its menu offers the unit actions of [UnitMenuActions].
 */
abstract class UnitsListScreen(args: Bundle) :
    ViewStateScreen<UnitMenuView, UnitMenuActions, UnitMenuState>(args),
    UnitMenuView {

    /**
     * Missing units in the args give an empty list rather than an error.
     */
    protected val initialUnits: List<Unit> = args.getParcelableArrayList<Unit>(KEY_UNITS) ?: emptyList()
    /**
     * Held only between onCreateView and onDestroyView; the setters below do nothing while it is
     * null.
     */
    private var binding: GeoFenceUnitsBinding? = null

    protected abstract val title: String

    /** Which summary list the unit details go back to when closed. */
    protected abstract val summaryState: UnitDetailsController.Companion.SummaryState

    /** What the list says when it holds no unit. */
    protected abstract val emptyText: Int
    private val adapter = UnitsAdapter()

    override fun createPresenter(): UnitMenuActions = component.geoFenceUnitsPresenter()

    override fun createViewState(): UnitMenuState = UnitMenuState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = GeoFenceUnitsBinding.inflate(inflater, container, false)
        binding.titleView.text = title
        binding.emptyView.setText(emptyText)
        // The back button pops only this controller from its router.
        binding.backButton.setOnClickListener { router.popController(this) }
        binding.unitsList.layoutManager = LinearLayoutManager(binding.root.context)
        binding.unitsList.adapter = adapter
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        binding = null
    }

    override fun setUnits(units: List<Unit>) {
        adapter.setUnits(units)
    }

    override fun setUnitsCount(count: Int) {
        binding?.unitsCountView?.text = count.toString()
    }

    override fun setEmptyVisible(visible: Boolean) {
        binding?.let { ViewUtils.setVisible(visible, it.emptyView) }
    }

    override fun hideProgress() {
        binding?.let { ViewUtils.hide(it.progressView) }
    }

    override fun openMaps(latitude: Double, longitude: Double) {
        ViewUtils.openMaps(activity as? com.jalberix.wialon.presentation.MainActivity, latitude, longitude, 0)
    }

    private fun openDetails(unit: Unit) {
        // The activity is read before the pop so the event still reaches the host this screen was
        // shown in.
        val host = activity
        router.popController(this)
        host.dispatchEvent(
            MonitoringContainerController.ShowUnitDetails(
                unit.id,
                unit.name,
                unit,
                summaryState
            )
        )
    }

    private fun onMenuItem(unit: Unit, itemId: Int) {
        // Ids not listed here are ignored.
        when (itemId) {
            R.id.itemBuildTrack -> presenter.trackUnit(unit)
            R.id.itemEditUnit -> presenter.editUnit(unit)
            R.id.itemSendCommand -> presenter.sendCommand(unit)
            R.id.itemShareLocation -> presenter.shareLocation(longArrayOf(unit.id))
            R.id.itemNavigationApps -> presenter.openMapsApp(unit.position?.latitude, unit.position?.longitude)
            // Locale.US keeps a dot as decimal separator, e.g. 47.3769 and 8.5417 give
            // "47.3769000, 8.5417000".
            R.id.copyCoordinates -> presenter.copyCoordinates(
                String.format(Locale.US, "%.7f, %.7f", unit.position?.latitude, unit.position?.longitude)
            )
            R.id.itemMakeReport -> presenter.reportFromMenu(listOf(unit.id, null))
        }
    }

    private fun showMenu(anchor: View, unit: Unit, source: String) {
        presenter.openMenuItem(source)
        // Reports need both flags: with a missing access level taken as 0, a level holding only
        // VIEW masks to VIEW alone, which differs from requiredFlags, so the last argument is
        // false.
        val requiredFlags = AccessFlag.VIEW.value or AccessFlag.EXEC_REPORTS.value
        UnitPopupMenu.show(
            anchor,
            unit.hasCommands,
            unit.hasReportTemplates && !presenter.isReportExecuting(),
            unit.position != null,
            ((unit.userAccessLevel ?: 0L) and requiredFlags) == requiredFlags
        ) { item ->
            onMenuItem(unit, item.itemId)
            // Returning true marks the menu click as handled.
            true
        }
    }

    private inner class UnitsAdapter : RecyclerView.Adapter<UnitHolder>() {
        private var units: List<Unit> = emptyList()

        fun setUnits(units: List<Unit>) {
            this.units = units
            // Rebinds every row, since no diff is computed.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = units.size

        /**
         * Each row is a bare ComposeView; its content is set in bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitHolder = UnitHolder(ComposeView(parent.context))

        override fun onBindViewHolder(holder: UnitHolder, position: Int) = holder.bind(units[position])
    }

    private inner class UnitHolder(private val composeView: ComposeView) : RecyclerView.ViewHolder(composeView) {
        fun bind(unit: Unit) {
            // Setting content again on a rebound holder replaces the previous unit's card and
            // listeners.
            composeView.setContent {
                AppTheme {
                    SimpleUnitCard(
                        uiState = UnitCardUiState(unit),
                        secondAction = { showMenu(composeView, unit, "button_list") }
                    )
                }
            }
            composeView.setOnClickListener { openDetails(unit) }
            composeView.setOnLongClickListener {
                showMenu(composeView, unit, "longtap_list")
                // True consumes the long press so the click listener does not also open details.
                true
            }
        }
    }

    companion object {
        /**
         * Shared with subclasses, which put the unit list under this key in their args.
         */
        const val KEY_UNITS = "Units"
    }
}
