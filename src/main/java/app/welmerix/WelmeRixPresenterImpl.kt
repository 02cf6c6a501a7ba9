/*
 * Runs the SearchVideoUnits use case, maps each AppUnit to the UI model, and passes the results to
 * the view only while it is attached. subscribeRetries makes both session restore and restored
 * connectivity force a reload. The other methods post analytics events or open unit settings
 * through the navigator.
 */
package app.welmerix

import app.events.EventType as AppEvent
import app.events.EventSubscriber
import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import app.mappers.DomainMappers
import model.Unit as UnitInfoView
import usecases.SearchVideoUnits
import common.NumberFormatter

class WelmeRixPresenterImpl(
    private val searchWelmeRix: SearchVideoUnits,
    subscriber: EventSubscriber,
    private val appNavigator: Navigator,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val analyticsPostEvent: AnalyticsPostEventUseCase
) : SubscribingPresenter<WelmeRixView>(subscriber), WelmeRixPresenter {

    override fun loadUnits(forced: Boolean) {
        // forced only controls the progress bar; the search runs either way.
        if (forced) {
            ifViewAttached(MvpBasePresenter.ViewAction<WelmeRixView> { view: WelmeRixView ->
                view.setProgressVisible(
                    true
                )
            })
        }
        searchWelmeRix.execute { result ->
            result.fold({ _ ->
                ifViewAttached(MvpBasePresenter.ViewAction<WelmeRixView> { view: WelmeRixView ->
                    view.setProgressVisible(
                        false
                    )
                })
            }, { units: List<AppUnit> ->
                ifViewAttached(MvpBasePresenter.ViewAction<WelmeRixView> { view: WelmeRixView ->
                    view.showUnits(
                        units.map { DomainMappers.toUnit(it) }
                    )
                    // Progress is hidden after showUnits, so the progress bar and the new list are
                    // not both visible once this action completes.
                    view.setProgressVisible(false)
                })
            })
        }
    }

    override fun subscribeRetries() {
        // The session-restore hook is a field on the base class; assigning it replaces any earlier
        // handler.
        this@WelmeRixPresenterImpl.onSessionRestored = { this@WelmeRixPresenterImpl.loadUnits(true) }
        this@WelmeRixPresenterImpl.subscribeEvent(
            AppEvent.CONNECTIVITY_RESTORED
        ) { this@WelmeRixPresenterImpl.loadUnits(true) }
    }

    override fun dismiss() {
        analyticsTrackScreen.withScreen("path_video").execute { }
    }

    override fun reportUnitCount(unitCount: Int) {
        // Posts a search event under "units" with the formatted count.
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                "search",
                "units",
                NumberFormatter.format(unitCount)
            )
        ).execute { }
    }

    override fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent.post(event)
    }

    /**
     * Posts an analytics event with this name, as the other EventSink presenters do.
     */
    override fun showMessage(text: String) {
        analyticsPostEvent.post(AnalyticsEvent(text))
    }

    override fun openUnit(unit: UnitInfoView) {
        // Always opens with isOnline false and passes the whole unit along with its id and name.
        appNavigator.openUnitSettings(
            unit.id,
            unit.name,
            isOnline = false,
            unit
        )
    }
}
