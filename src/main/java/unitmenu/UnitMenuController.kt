/*
 * Shows the units of one dashboard status in the shared units list screen. The secondary
 * constructor packs the status name and the units into the args Bundle, status is restored from
 * it, and the title follows it. On attach the list is filled at once from initialUnits and the
 * presenter starts refreshing for that status. On detach the refresh is turned off again.
 */
package unitmenu

import android.os.Bundle
import android.view.View
import app.unitdetails.UnitDetailsController
import ch.twotrack.twotrackgpstracking.R
import dashboard.UnitStatus
import geofenceunits.UnitsListScreen
import model.Unit

/**
 * The units of one dashboard state (online, moving, ...), as the summary passed them. Its unit menu
 * runs through the same presenter as the geofence unit list.
 */
class UnitMenuController(args: Bundle) : UnitsListScreen(args) {

    constructor(status: UnitStatus?, units: List<Unit>) : this(Bundle().apply {
        putString(KEY_STATUS, status?.name)
        putParcelableArrayList(UnitsListScreen.KEY_UNITS, ArrayList(units))
    })

    /**
     * A missing name gives null, which the title shows as the general states heading. A name that
     * is not a UnitStatus constant makes valueOf throw.
     */
    private val status: UnitStatus? = args.getString(KEY_STATUS)?.let { UnitStatus.valueOf(it) }

    /**
     * Empty while resources is null, before the controller is attached.
     */
    override val title: String
        get() = resources?.getString(
            when (status) {
                UnitStatus.ONLINE -> R.string.online
                UnitStatus.OFFLINE -> R.string.offline
                UnitStatus.NO_MESSAGES -> R.string.dashboard_no_messages
                UnitStatus.NO_CURRENT_DATA -> R.string.dashboard_no_actual_state
                UnitStatus.DATA_DETERMINED_BY_LBS -> R.string.dashboard_lbs_detected_data
                UnitStatus.STATIONARY_IGNITION_ON -> R.string.dashboard_stationary_ignition_on
                UnitStatus.MOVING -> R.string.dashboard_moving
                UnitStatus.STATIONARY -> R.string.dashboard_stationary
                null -> R.string.dashboard_states
            }
        ) ?: ""

    override val summaryState = UnitDetailsController.Companion.SummaryState.UNITS_SCREEN

    override val emptyText = R.string.no_units_with_status

    override fun onAttach(view: View) {
        super.onAttach(view)
        setUnits(initialUnits)
        setUnitsCount(initialUnits.size)
        setEmptyVisible(initialUnits.isEmpty())
        hideProgress()
        // Runs after the list is shown, so the units passed in stay visible until the presenter
        // refreshes them.
        presenter.refreshStatus(true, status)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Pairs with the call in onAttach and turns the refresh off for the same status.
        presenter.refreshStatus(false, status)
    }

    private companion object {
        const val KEY_STATUS = "Status"
    }
}
