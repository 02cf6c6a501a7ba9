/*
 * Drives the geofences screen from two use cases run on each refresh. The groups request fills the
 * geofence and group lists or shows no results, and the access request either hides the create
 * button or passes the editable resources. load subscribes to updates, shows progress and does the
 * first refresh. Every view call goes through ifViewAttached, so results arriving after the view
 * detaches are dropped.
 */
package geofences

import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.events.EventSubscriber
import app.events.EventType
import app.geofence.ui.toModels
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import usecases.CanCrudGeoFences
import usecases.GetGeoFencesGroups

/**
 * Loads the geofence groups for the geofences screen, and again on every GEOFENCES_UPDATED event;
 * resources whose geofences may be edited decide the create button.
 */
class GeoFencesPresenterImpl(
    private val getGeoFencesGroups: GetGeoFencesGroups,
    private val canCrudGeoFences: CanCrudGeoFences,
    private val analyticsPostEvent: AnalyticsPostEventUseCase,
    subscriber: EventSubscriber
) : SubscribingPresenter<GeoFencesView>(subscriber), GeoFencesPresenter {

    override fun load() {
        // Subscribing before the first refresh means an update during loading triggers another
        // refresh.
        subscribeEvent(EventType.GEOFENCES_UPDATED) { refresh() }
        ifViewAttached { it.showProgress() }
        refresh()
    }

    override fun refresh() {
        getGeoFencesGroups { result ->
            result.match(
                { _ ->
                    ifViewAttached {
                        it.notifyChildrenLoading(false)
                        it.showNoResults()
                        it.hideProgress()
                    }
                },
                { groups ->
                    val models = groups.toModels()
                    // A geofence may stand in several groups; the screen counts it once.
                    val geoFences = models.flatMap { it.geoFences }.distinctBy { it.resourceId to it.id }
                    ifViewAttached {
                        it.notifyChildrenLoading(false)
                        // An empty model list shows no results; otherwise the geofence tab gets
                        // the de-duplicated geofences and the group tab only the models marked
                        // isGroup.
                        if (models.isEmpty()) {
                            it.showNoResults()
                        } else {
                            it.onGeoFencesLoaded(geoFences)
                            it.onGroupsLoaded(models.filter { group -> group.isGroup })
                        }
                        it.hideProgress()
                    }
                }
            )
        }
        // Runs beside the groups request; on failure the create button is hidden, on success only
        // resources mapped to true are passed, e.g. {1=true, 2=false} becomes {1=true}.
        canCrudGeoFences { result ->
            result.match(
                { _ -> ifViewAttached { it.hideCreateButton() } },
                { access -> ifViewAttached { it.setResourcesWithAccess(access.filterValues { editable -> editable }) } }
            )
        }
    }

    /** The map takes gestures only while the lists are not loading. */
    override fun setMapInteractive(interactive: Boolean) {
        ifViewAttached { it.notifyChildrenLoading(!interactive) }
    }

    override fun setShowList(show: Boolean) {
        // Tab 1 is shown when show is true, tab 0 otherwise.
        ifViewAttached { it.selectTab(if (show) 1 else 0) }
    }

    override fun logEvent(name: String) {
        analyticsPostEvent(AnalyticsEvent(name)).invoke { }
    }
}
