package app.monitoring

import app.alert.EventSink
import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.attrs.ErrorReporter
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import app.background.GetAllUnits
import app.events.EventSubscriber
import app.events.EventType
import app.failure.Failure
import app.feedback.FeedbackInfo
import app.feedback.GetFeedbackInfo
import app.core.Either
import app.logging.FeedbackLogger
import app.mappers.DomainMappers
import app.ui.contracts.UnitCardView
import app.survey.DoNotShowNewMonitoringFeedback
import app.survey.ShouldShowNewMonitoringFeedback
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.domain.entities.UnitState
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * Presenter for the monitoring list: it turns view actions into analytics events, loads units once
 * the map is ready, gates the new-monitoring feedback prompt and writes feedback logs, with
 * results routed through the nested callback objects below.
 */
class MonitoringPresenter @Inject constructor(
    subscriber: EventSubscriber,
    private var getAllUnits: GetAllUnits,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val analyticsPostEvent: AnalyticsPostEventUseCase,
    private val sessionRepository: UnitCardView,
    private val appNavigator: Navigator,
    private val shouldShowNewMonitoringFeedback: ShouldShowNewMonitoringFeedback,
    private val doNotShowNewMonitoringFeedback: DoNotShowNewMonitoringFeedback,
    private val getFeedbackInfo: GetFeedbackInfo
) : SubscribingPresenter<MonitoringListView>(subscriber), MonitoringListPresenter, EventSink {
    /**
     * With no replay and one extra slot, tryEmit from a click does not suspend; emissions made
     * while no collector is running are lost, so sheet switches count only after attachView has
     * launched the collector.
     */
    private val events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * Holds the default settings only until attachView replaces them with the stored ones.
     */
    private var cardSettings = MonitoringCardSettingsDomain()
    private var sheetPositionJob: Job? = null

    override fun attachView(view: MonitoringListView) {
        super.attachView(view)
        // Settings are read before showSettings so the view starts with the stored card settings
        // and tab.
        cardSettings = sessionRepository.getMonitoringCardSettings()
        view.showSettings(cardSettings, sessionRepository.getMonitoringCardTab())
        if (shouldShowNewMonitoringFeedback.shouldShow()) {
            view.showEmpty()
        }
        // Sheet position switches are debounced before they are reported to analytics; a new
        // attach replaces the collector of the previous one.
        sheetPositionJob?.cancel()
        sheetPositionJob = scope.launch {
            // The debounce keeps only the last value of a burst: three clicks 300 ms apart produce
            // one analytics event, sent 1000 ms after the third click.
            events.debounce(1000L).collect(SheetPositionCollector(this@MonitoringPresenter))
        }
    }

    /**
     * Units are first loaded here rather than in attachView, so the list fills only once the map
     * reports ready.
     */
    override fun onMapReady() {
        loadUnits()
    }

    override fun onSearchClicked() {
        // The emitted string becomes the analytics event name in SheetPositionCollector.
        events.tryEmit("switch_sheet_position")
    }

    override fun onFilterClicked() {
        // Posts the "single" selection mode; the result is handed to a callback that ignores it.
        analyticsPostEvent.setEvent(
            AnalyticsEvent(
                "unit_select",
                "unit_select_param",
                "single"
            )
        ).execute(SingleUnitSelectCallback)
    }

    override fun onSortClicked() {
        // Unlike the neighbouring handlers, this uses postEvent and passes no result callback.
        analyticsPostEvent.postEvent(
            AnalyticsEvent(
                "unit_center",
                "unit_center_param",
                "button"
            )
        )
    }

    override fun dismiss() = Unit

    override fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent.post(event).execute {}
    }

    /**
     * The text is not displayed; it is sent as the name of an analytics event.
     */
    override fun showMessage(text: String) {
        analyticsPostEvent.post(AnalyticsEvent(text)).execute {}
    }

    override fun onUnitSelected(value: String) {
        // The rating value arrives as a string and is passed unchanged as the satisfaction_rate
        // parameter.
        analyticsPostEvent.setEvent(
            AnalyticsEvent(
                "satisfaction_monitoring_new",
                "satisfaction_rate",
                value
            )
        ).execute(SatisfactionRateCallback)
    }

    override fun onQueryChanged(text: String) {
        // The typed text is kept in the callback until the feedback info returns, then both are
        // logged together.
        getFeedbackInfo.execute(FeedbackSendCallback(text))
    }

    override fun onRefresh() {
        // Turns off the new-monitoring feedback prompt, which attachView checks through shouldShow
        // before calling showEmpty.
        doNotShowNewMonitoringFeedback.disable()
    }

    override fun onMapToggled() {
        analyticsPostEvent.setEvent(
            AnalyticsEvent(
                "unit_select",
                "unit_select_param",
                "group"
            )
        ).execute(GroupUnitSelectCallback)
    }

    override fun onBackPressed() {
        // These subscriptions are registered only when this method runs, so UNIT_UPDATE events
        // reload units only after that.
        subscribeEvent(EventType.UNIT_UPDATE) {
            loadUnits()
        }
        subscribeEvent(EventType.ZONE_VISIBILITY_UPDATE) {
            // Both zone visibility and settings updates only hide the loading indicator on an
            // attached view.
            ifViewAttached { it.hideLoading() }
        }
        // A change of the map settings (grouping of nearby units) draws the markers again.
        subscribeEvent(EventType.SETTINGS_UPDATE) {
            ifViewAttached { it.hideLoading() }
        }
    }

    private fun loadUnits() {
        // The Either result is split: Left goes to the failure reporter, Right to the mapper that
        // updates the view.
        getAllUnits.execute {
            it.fold(
                UnitsLoadFailureCallback,
                UnitsLoadedCallback(this)
            )
        }
    }

    /**
     * This callback and the other empty ones below discard both success and failure of the
     * analytics call.
     */
    object SingleUnitSelectCallback : (Either<Failure, Unit>) -> Unit {
        override fun invoke(it: Either<Failure, Unit>) {
        }
    }

    /**
     * Keeps a reference to the presenter so that, as a nested class, it can reach the private
     * analyticsPostEvent.
     */
    class SheetPositionCollector(private val presenter: MonitoringPresenter) : FlowCollector<String> {
        suspend fun trackSheetPosition(sheetPosition: String) {
            presenter.analyticsPostEvent.setEvent(
                AnalyticsEvent(
                    sheetPosition
                )
            ).execute(SheetPositionLogCallback)
        }

        override suspend fun emit(value: String) = trackSheetPosition(value)
    }

    object SheetPositionLogCallback : (Either<Failure, Unit>) -> Unit {
        override fun invoke(it: Either<Failure, Unit>) {
        }
    }

    object GroupUnitSelectCallback : (Either<Failure, Unit>) -> Unit {
        override fun invoke(it: Either<Failure, Unit>) {
        }
    }

    object SatisfactionRateCallback : (Either<Failure, Unit>) -> Unit {
        override fun invoke(it: Either<Failure, Unit>) {
        }

    }

    class FeedbackSendCallback(
        private val text: String
    ) : (Either<Failure, FeedbackInfo>) -> Unit {
        override fun invoke(result: Either<Failure, FeedbackInfo>) {
            // Left is dropped silently; Right is logged together with the query text held by this
            // callback.
            result.fold(FeedbackErrorCallback, FeedbackSentCallback(text))
        }
    }

    object FeedbackErrorCallback : (Failure) -> Unit {
        override fun invoke(it: Failure) {

        }

    }

    class FeedbackSentCallback(
        private val text: String
    ) : (FeedbackInfo) -> Unit {
        override fun invoke(info: FeedbackInfo) {
            // Entries are tagged "[MONITORING]" to mark which screen they came from.
            FeedbackLogger.log(info, text, "[MONITORING]")
        }
    }

    object UnitsLoadFailureCallback : (Failure) -> Unit {
        override fun invoke(it: Failure) {
            // Only a fixed message is reported; the contents of the Failure are not passed on.
            ErrorReporter.report("Load units Failure")
        }
    }

    class UnitsLoadedCallback(private val presenter: MonitoringPresenter) : (Map<AppUnit, UnitState>) -> Unit {
        override fun invoke(units: Map<AppUnit, UnitState>) {
            // When no view is attached, the loaded units are dropped; otherwise each unit and
            // state pair is mapped in the map's iteration order.
            presenter.ifViewAttached {
                it.showUnits(units.map { (key, value) ->
                    DomainMappers.mapUnit(key, value)
                })
            }
        }
    }

}
