/*
 * Drives the monitoring units list. It loads units with their states, maps them to view items for
 * the attached UnitsView, and turns user actions into analytics events, navigation or unit state
 * changes. Loading starts in loadUnits, which updates session items and, on success, subscribes
 * once to UNIT_UPDATE so that each update triggers another fetch. The asynchronous callbacks share
 * the flags isLoadingUnits, isRefreshPending and subscriptionId. attachView runs the promo,
 * new-unit and hosting-mode checks, and detachView drops the subscription so that the next load
 * subscribes again.
 */
package app.monitoring2

import app.alert.Navigator
import app.alert.ShareIntentHelper
import app.alert.SubscribingPresenter
import app.analytics.UnitsCountFormatter
import app.attrs.ErrorReporter
import app.background.AddNewUnits
import app.background.AnalyticsPostEventUseCase
import app.background.ClearSessionTask
import app.background.IsNewUnitsAvailable
import app.background.ListenEventsUseCase
import app.background.LoadUnitsWithStatusTask
import app.background.UnitStateSyncTask
import app.events.EventSubscriber
import app.events.EventType
import app.core.start
import app.mappers.toAppUnitList
import app.mappers.toUnitInfo
import app.monitoringitems.AddUnitsIfMonitoringListIsEmpty
import analytics.Analytics
import app.promo.HidePromoForCustomizableUnitCard
import app.promo.IsPromoForCustomizableUnitCardRequired
import app.promo.SkipPromoForCustomizableUnitCard
import app.reports.IsReportExecuting
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import app.session.IsHostingMonitoringMode
import app.session.UpdateSessionItemsUseCase
import model.Unit as UnitInfoView
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import javax.inject.Inject

class MonitoringUnitsPresenter @Inject constructor(
    private val getUnits: LoadUnitsWithStatusTask,
    private val updateSessionItems: UpdateSessionItemsUseCase,
    private val areNewMonitoringItemsAvailable: IsNewUnitsAvailable,
    private val subscriber: EventSubscriber,
    private val itemRepository: ItemRepository,
    private val appNavigator: Navigator,
    private val intentNavigator: ShareIntentHelper,
    private val listenEvents: ListenEventsUseCase,
    private val analyticsPostEvent: AnalyticsPostEventUseCase,
    private val isReportExecuting: IsReportExecuting,
    private val isNewUnitsAvailable: IsNewUnitsAvailable,
    private val addNewUnits: AddNewUnits,
    private val clearNewUnits: ClearSessionTask,
    private val addUnitsIfMonitoringListIsEmpty: AddUnitsIfMonitoringListIsEmpty,
    private val isHostingMonitoringMode: IsHostingMonitoringMode,
    private val updateMonitoringUnits: UnitStateSyncTask,
    private val sessionRepository: UnitCardView,
    private val isPromoForCustomizableUnitCardRequired: IsPromoForCustomizableUnitCardRequired,
    private val hidePromoForCustomizableUnitCard: HidePromoForCustomizableUnitCard,
    private val skipPromoForCustomizableUnitCard: SkipPromoForCustomizableUnitCard
) : SubscribingPresenter<UnitsView>(subscriber),
    UnitsPresenter {

    /**
     * Size of the last successfully loaded list; onFilterChanged posts no search event while it is
     * 0.
     */
    private var unitCount = 0
    /**
     * Filled from the hosting-mode result in refreshUnits and sent with every state change in
     * updateUnitsMonitoring; it stays false until that result arrives.
     */
    private var isMonitoringEnabled = false
    /**
     * Set by every loadUnits call, handed to the view with the next loaded list and then cleared,
     * so only the first list after a load request carries it.
     */
    private var isRefreshPending = false
    private var isLoadingUnits: Boolean = false
    /**
     * Ids from the last load, in load order; deleteUnit builds its state map from them.
     */
    private var unitIds: List<Long> = mutableListOf()
    private var isInitialState = true
    private var subscriptionId = ""

    override fun setSelectedIds(listIds: List<Long?>) {
        // The analytics call gets an empty callback, so its result is ignored and navigation does
        // not wait for it.
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU")).execute {}
        appNavigator.openItemList(listIds)
    }

    override fun clearSelection() {
        appNavigator.openAnalytics(Analytics.CAME_FROM_PROMO)
    }

    override fun detachView() {
        super.detachView()
        subscriber.unsubscribe(subscriptionId)
        // Resetting the id makes the next ensureSubscribed call start listening and subscribe
        // again.
        subscriptionId = ""
    }

    /**
     * fetchUnits calls this on both outcomes to release its guard; being public, it also lets
     * outside callers block or release fetching.
     */
    fun setLoading(loading: Boolean) {
        isLoadingUnits = loading
    }

    // The first call starts listening and subscribes to unit updates; later calls only reload.
    private fun ensureSubscribed() {
        if (subscriptionId.isEmpty()) {
            listenEvents.listen(true).start()
            // The returned id is kept so that detachView unsubscribes this same handler. A
            // non-empty id marks the subscription as done.
            subscriptionId = subscriber.subscribe(EventType.UNIT_UPDATE) {
                fetchUnits()
            }
            // Loads once right away, since no UNIT_UPDATE may come to trigger the first load.
            fetchUnits()
        } else {
            fetchUnits()
        }
    }

    /**
     * The map goes from unit id to whether the unit stays monitored, and is sent together with the
     * current hosting-mode flag.
     */
    private fun updateUnitsMonitoring(unitsState: Map<Long, Boolean>) {
        analyticsPostEvent.post(AnalyticsEvent("list_swipe")).execute { }
        updateMonitoringUnits.setUnitStates(unitsState, isMonitoringEnabled).execute { }
    }

    private fun checkNewUnitsAvailable() {
        // Failures and a false result do nothing; only true shows the content.
        isNewUnitsAvailable.execute { result ->
            result.fold({}) { hasNewUnits ->
                if (hasNewUnits) {
                    ifViewAttached { it.showContent() }
                }
            }
        }
        // Runs on every check, including checks started by a UNIT_CREATED event itself.
        subscribeUnitCreated()
    }

    // Skipped while a previous load is still running.
    private fun fetchUnits() {
        if (isLoadingUnits) {
            return
        }
        // Set before the asynchronous call, so UNIT_UPDATE events arriving during a load are
        // dropped rather than queued. It is cleared once the load has ended.
        isLoadingUnits = true
        getUnits.execute { resource ->
            resource.fold(
                {
                    // On failure the refresh indicator is stopped and the guard released, so a
                    // later event or load can try again; unitIds and the view list keep their old
                    // values.
                    ErrorReporter.report("Could not load monitoring units")
                    ifViewAttached { view -> view.setRefreshing(false) }
                    setLoading(false)
                },
                { units ->
                    applyLoadedUnits(units)
                    setLoading(false)
                }
            )
        }
    }

    private fun applyLoadedUnits(units: Map<AppUnit, UnitState?>) {
        // The ids and count are updated even when no view is attached, so deleteUnit and
        // onFilterChanged use the newest data.
        unitIds = units.keys.map { it.id }
        unitCount = units.size
        // Only passes whether the list is empty; what happens then is left to that use case.
        addUnitsIfMonitoringListIsEmpty.create(units.isEmpty()).execute { }
        ifViewAttached { view ->
            val mapped = units.map { (unit, state) -> unit.toUnitInfo(state) }
            val mappedList = mapped.toAppUnitList()
            view.onUnitsLoaded(mappedList, isRefreshPending)
            // The flag is cleared only inside the attached-view block; with no view it stays set
            // for the next loaded list.
            if (isRefreshPending) isRefreshPending = false
            view.setRefreshing(false)
        }
    }

    private fun checkPromoRequired() {
        isPromoForCustomizableUnitCardRequired.execute { result ->
            result.fold({}) { isRequired ->
                ifViewAttached { view -> if (isRequired) view.showEmptyView() }
            }
        }
    }

    private fun subscribeUnitCreated() {
        subscribeEvent(EventType.UNIT_CREATED) {
            checkNewUnitsAvailable()
        }
    }

    // Keeps every loaded unit monitored except the given one.
    override fun deleteUnit(unitId: Long) {
        // Example: loaded ids [1, 2, 3] and unitId 2 give {1=true, 2=false, 3=true}; an id that
        // was not loaded is added as false, and with no load yet the map holds only that id.
        val currentUnits = unitIds.associateWith { true }
        val modifiedUnits = currentUnits.toMutableMap().apply {
            this[unitId] = false
        }
        updateUnitsMonitoring(modifiedUnits)
    }

    override fun onInitialLoadDone() {
        isInitialState = false
    }

    override fun loadUnits(refresh: Boolean) {
        // After a session restore the hook reruns this method as a refresh.
        onSessionRestored = {
            loadUnits(refresh = true)
        }
        if (refresh) {
            ifViewAttached { it.setRefreshing(true) }
        }
        // Set whether or not refresh is true, so the next delivered list is always flagged.
        isRefreshPending = true
        // Units are fetched only after the session update succeeds; on failure the indicator is
        // stopped and nothing is fetched.
        updateSessionItems.update(true, false).execute { result ->
            result.fold(
                {
                    ErrorReporter.report("Update Data Flags Failure")
                    ifViewAttached { view -> view.setRefreshing(false) }
                },
                { ensureSubscribed() }
            )
        }
        isInitialState = false
    }

    override fun detach() {
        addNewUnits.execute { }
    }

    override fun attach() {
        clearNewUnits.execute { }
    }

    override fun refreshUnits() {
        // A failed check leaves isMonitoringEnabled and the empty state as they were.
        isHostingMonitoringMode.execute { result ->
            result.fold({}) { isHosting ->
                isMonitoringEnabled = isHosting
                ifViewAttached { it.setEmptyState(isHosting) }
            }
        }
    }

    override fun onUnitSelected(unit: UnitInfoView) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "TRACK")).execute { }
        appNavigator.openUnitDetails(unit)
    }

    override fun onSearchQueryChanged(coordinates: String) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES")).execute { }
        intentNavigator.shareLocation(coordinates)
    }

    override fun onFilterChanged(query: String?) {
        // Example: 5 units and query "ab" post UnitsCountFormatter.format(5, "ab"); a null query
        // uses formatDefault(5); no units means no event.
        if (unitCount != 0) {
            val unitsCount = if (query != null) {
                UnitsCountFormatter.format(unitCount, query)
            } else {
                UnitsCountFormatter.formatDefault(unitCount)
            }
            analyticsPostEvent.post(AnalyticsEvent("search", "units", unitsCount)).execute { }
        }
    }

    override fun selectUnits(id: LongArray) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "SHARE_LOCATION")).execute { }
        appNavigator.openUnitsBatch(id)
    }

    override fun onLocationChanged(latitude: Double?, longitude: Double?) {
        // Both the analytics event and the view update happen only while a view is attached.
        ifViewAttached { view ->
            analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP")).execute {}
            view.onCoordinatesChanged(latitude!!, longitude!!)
        }
    }

    override fun reload() {
        skipPromoForCustomizableUnitCard.execute { }
    }

    override fun onUnitMenuOpened(unit: UnitInfoView) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "SEND_COMMAND")).execute {}
    }

    override fun onUnitEdit(unit: UnitInfoView) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "EDIT")).execute {}
        appNavigator.openUnitEdit(unit)
    }

    override fun isReportsAllowed(): Boolean {
        return isReportExecuting.isExecuting()
    }

    override fun onDestroy() {
        hidePromoForCustomizableUnitCard.execute { }
    }

    override fun attachView(view: UnitsView) {
        // The superclass attaches first, so the ifViewAttached callbacks started by the three
        // checks below can reach the view.
        super.attachView(view)
        checkPromoRequired()
        checkNewUnitsAvailable()
        refreshUnits()
    }
}
