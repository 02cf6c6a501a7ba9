/*
 * Presenter for the unit details screen. Each menu action first posts an analytics event, then
 * hands off to the navigator or the share helper. Data loads (all units, a single unit, the saved
 * tab) run as tasks, and their results reach the view only if it is still attached when they
 * arrive. refreshUnit starts reloads on UNIT_UPDATE; cancelUnitUpdates or destroy stops them.
 */
package app.unitdetails

import android.os.Handler
import app.alert.Navigator
import app.alert.ShareIntentHelper
import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import app.background.GetAllUnits
import app.background.GetSessionValueTask
import app.background.LoadUnitDetailsTask
import app.background.SetUnitInfoTab
import app.events.EventType as AppEvent
import app.events.EventSubscriber
import app.core.fireAndForget
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import app.mappers.DomainMappers
import model.Unit
import app.reports.IsReportExecuting
import app.onboarding.IsOnboardingForUnitDetailsRequired
import javax.inject.Inject

class UnitDetailsPresenter @Inject constructor(
        private var getAllUnits: GetAllUnits,
        subscriber: EventSubscriber,
        private var getUnit: LoadUnitDetailsTask,
        private var intentNavigator: ShareIntentHelper,
        private var analyticsPostEvent: AnalyticsPostEventUseCase,
        private val getUnitInfoTab: GetSessionValueTask,
        private val setUnitInfoTab: SetUnitInfoTab,
        private var appNavigator: Navigator,
        private val isReportExecuting: IsReportExecuting,
        private val analyticsTrackScreen: AnalyticsTrackScreen,
        private val isOnboardingForUnitDetailsRequired: IsOnboardingForUnitDetailsRequired
) : SubscribingPresenter<UnitDetailsView>(subscriber), UnitDetailsContract {

    override fun editUnit(unit: Unit) {
        // The event is posted with an empty completion callback before navigation is requested, so
        // nothing here reacts to the post's outcome.
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "EDIT")).execute {}
        appNavigator.openUnitEdit(unit)
    }

    override fun trackUnitDetailsOpened() {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu_open", "type", "button_unit_details")).execute {}
    }

    override fun observeUnitInfoTab() {
        // The first fold branch falls back to position 0 with hold index 1. The second passes the
        // stored pair through in the same (position, holdIndex) order that saveUnitDetailsTab
        // writes.
        getUnitInfoTab.execute { result ->
            result.fold({
                ifViewAttached { view -> view.showSelection(0, 1) }
            }, {
                ifViewAttached { view -> view.showSelection(it.first, it.second) }
            })
        }
    }

    /**
     * The unit list loads once right away and then again on every UNIT_UPDATE event until the
     * subscription is removed. Both loads use the unitId given here.
     */
    override fun refreshUnit(unitId: Long) {
        loadUnit(unitId)
        subscribeEvent(AppEvent.UNIT_UPDATE) { loadUnit(unitId) }
    }

    override fun trackTabSelected(position: Int) {
        // Only position 0 is reported as "info"; every other position, for example 1 or 2, is
        // reported as "history".
        analyticsPostEvent.post(AnalyticsEvent("unit_tab", "unit_tab_param", if (position == 0) "info" else "history")).execute {}
    }

    override fun reportFromMenu(list: List<Long?>) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU")).execute {}
        appNavigator.openItemList(list)
    }

    override fun trackUnit(unit: Unit) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "TRACK")).execute {}
        appNavigator.openUnitDetails(unit)
    }

    override fun copyCoordinates(locationString: String) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES")).execute {}
        intentNavigator.shareLocation(locationString)
    }

    override fun refreshReportState() {
        // The executing flag is read synchronously at the moment of the call. Nothing is read or
        // set while no view is attached.
        ifViewAttached { view ->
            view.setReportExecuting(isReportExecuting.isExecuting())
        }
    }

    override fun shareLocation(loadLong: LongArray) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "SHARE_LOCATION")).execute {}
        appNavigator.openUnitsBatch(loadLong)
    }

    override fun sendCommand(unit: Unit) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "SEND_COMMAND")).execute {}
    }

    override fun dismiss() {
        analyticsTrackScreen.track("path_unit_details").execute {}
    }

    override fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent.post(event).execute {}
    }

    /**
     * The text becomes the only argument of an analytics event; nothing is shown on the view.
     */
    override fun showMessage(text: String) {
        analyticsPostEvent.post(AnalyticsEvent(text)).execute {}
    }

    override fun destroy() {
        // Removing the UNIT_UPDATE subscription stops any further loadUnit calls after teardown.
        super.destroy()
        unsubscribeEvent(AppEvent.UNIT_UPDATE)
    }

    override fun openMaps(lat: Double?, lng: Double?) {
        // The analytics event and the maps call both happen only while a view is attached.
        ifViewAttached {
            analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP")).execute {}
            it.openMaps(lat!!, lng!!)
        }
    }

    override fun cancelUnitUpdates() {
        unsubscribeEvent(AppEvent.UNIT_UPDATE)
    }

    override fun loadUnitInfo(id: Long) {
        // The id is set on the task before it runs. On success, the result pair's first and second
        // values are mapped into a single Unit for the view.
        getUnit.setUnitId(id).execute { result ->
            result.fold({
                //do nothing
            }, {
                ifViewAttached { view: UnitDetailsView ->
                    view.showUnitInfo(DomainMappers.toUnit(it.first, it.second))
                }
            })
        }
    }

    override fun saveUnitDetailsTab(position: Int, holdIndex: Int, isForward: Boolean) {
        // The position and hold index are stored as a Pair, and no callback handles the outcome
        // here.
        setUnitInfoTab.invoke(Pair(position, holdIndex)).fireAndForget()
    }

    override fun attachView(view: UnitDetailsView) {
        super.attachView(view)
        // This runs on every attach. The info screen opens only when the task succeeds with true;
        // false or a failure leaves the screen as it is.
        isOnboardingForUnitDetailsRequired.execute {
            it.fold({}, {
                if (it) {
                    appNavigator.openInfo()
                }
            })
        }
    }

    fun loadUnit(unitId: Long) {
        getAllUnits.execute { result ->
            result.fold({
                //do nothing
            }, { entry ->
                Handler().postDelayed({
                    ifViewAttached { view ->
                        val units = entry.map {
                            DomainMappers.toUnit(it.key, it.value)
                        }
                        view.showUnits(units)
                    }
                }, 300L)
            })
        }
    }
}
