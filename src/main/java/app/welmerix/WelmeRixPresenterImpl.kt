package app.welmerix

import events.AppEvent
import events.EventSubscriber
import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import mappers.DomainMappers
import models.UnitInfoView
import usecases.SearchVideoUnits
import common.NumberFormatter

/**
 * Loads units and sends them to the view, reloads after session or connectivity restore, and posts
 * screen and search analytics.
 */
class WelmeRixPresenterImpl(
    private val searchWelmeRix: SearchVideoUnits,
    subscriber: EventSubscriber,
    private val appNavigator: Navigator,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val analyticsPostEvent: AnalyticsPostEventUseCase
) : SubscribingPresenter<WelmeRixView>(subscriber), WelmeRixPresenter {

    /**
     * On failure the progress bar is hidden and the shown list is left as it was.
     */
    override fun loadUnits(forced: Boolean) {
        if (forced) {
            withView(MvpBasePresenter.ViewAction<WelmeRixView> { view: WelmeRixView ->
                view.setProgressVisible(
                    true
                )
            })
        }
        searchWelmeRix.execute { result ->
            result.fold({ _ ->
                withView(MvpBasePresenter.ViewAction<WelmeRixView> { view: WelmeRixView ->
                    view.setProgressVisible(
                        false
                    )
                })
            }, { units: List<AppUnit> ->
                withView(MvpBasePresenter.ViewAction<WelmeRixView> { view: WelmeRixView ->
                    view.showUnits(
                        DomainMappers.toUnitInfoViews(units)
                    )
                    view.setProgressVisible(false)
                })
            })
        }
    }

    override fun subscribeRetries() {
        // Both restore signals force a reload, so the progress bar shows while units are fetched
        // again.
        this@WelmeRixPresenterImpl.setOnSessionRestored { this@WelmeRixPresenterImpl.loadUnits(true) }
        this@WelmeRixPresenterImpl.subscribeEvent(
            AppEvent.CONNECTIVITY_RESTORED
        ) { this@WelmeRixPresenterImpl.loadUnits(true) }
    }

    override fun dismiss() {
        // Records the screen visit; the callback ignores the result.
        analyticsTrackScreen.withScreen("path_video").execute { }
    }

    /**
     * Sends the unit count as a formatted string; the result is ignored.
     */
    override fun reportUnitCount(unitCount: Int) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                "search",
                "units",
                NumberFormatter.format(unitCount)
            )
        ).execute { }
    }

    override fun openUnit(unit: UnitInfoView) {
        appNavigator.openUnitDetails(
            unit.id,
            unit.name,
            isVideoEnabled = false,
            unit
        )
    }
}
