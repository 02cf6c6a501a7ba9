/*
 * Shows geofence groups and single geofences in a view and turns user actions into use case calls,
 * navigator calls and analytics events. Each use case reports back through a callback whose result
 * is matched into either an error method or a data method on the view, reached through
 * dispatchToView. Loading is tied to the GEOFENCES_UPDATED event, which
 * setGeoFencesUpdatesListening turns on and off, and visibility changes reload after they succeed.
 * geoFencesGroupsCount is the one piece of shared state: loadData sets it and onSearch reads it.
 */
package app.geofence.ui

import android.content.Context
import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import app.background.GetAppSettingFlagTask
import app.geofences.view.CreateNotificationScreen
import app.ui.contracts.UnitCardView
import mapcamera.CameraPosition2
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import app.events.EventSubscriber
import app.events.EventType
import geofences.GeoFencesBaseFragment as GeofencesListener
import app.geofence.dispatchToView
import model.GeoFence2
import notifications.NotificationArgs
import search.SearchQuery
import usecases.CanCrudGeoFences
import usecases.ChangeGeoFencesGroupVisibility
import usecases.DeleteGeoFence
import usecases.DeleteGeoFencesGroup
import usecases.GetGeoFencesGroups
import app.geofences.usecase.LoadGeoFenceDetails

class GeoFencesPresenter2(
    private val navigator: Navigator,
    private val getGeoFencesGroups: GetGeoFencesGroups,
    private val changeGeoFencesGroupVisibility: ChangeGeoFencesGroupVisibility,
    private val deleteGeoFence: DeleteGeoFence,
    private val deleteGeoFencesGroup: DeleteGeoFencesGroup,
    private val canCrudGeoFences: CanCrudGeoFences,
    private val canCreateGeoFencesNotification: GetAppSettingFlagTask,
    private val loadGeoFenceDetails: LoadGeoFenceDetails,
    private val analyticsPostEvent: AnalyticsPostEventUseCase,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    subscriber: EventSubscriber,
    private val sessionRepository: UnitCardView
) : SubscribingPresenter<GeoFenceDetailsView>(subscriber), GeoFenceDetailsPresenter {

    // Number of loaded groups, reported with search analytics
    private var geoFencesGroupsCount = 0

    /**
     * Three requests are started one after another without waiting on each other; each callback
     * updates its own part of the view, so a failure in one does not stop the others.
     */
    private fun loadData() {
        getGeoFencesGroups { result ->
            result.match(
                { _ -> dispatchToView { it.showError() } },
                { groups ->
                    geoFencesGroupsCount = groups.size
                    dispatchToView { it.setGroups(groups.toModels()) }
                }
            )
        }
        canCrudGeoFences { result ->
            result.match(
                { _ -> dispatchToView { it.showAccessError() } },
                { access -> dispatchToView { it.setAccess(access) } }
            )
        }
        // A failure to read the flag is handled like false: the create-notification control is
        // hidden in both cases.
        canCreateGeoFencesNotification { result ->
            result.match(
                { _ -> dispatchToView { it.hideCreateNotification() } },
                { canCreateNotification ->
                    if (canCreateNotification) {
                        dispatchToView { it.showCreateNotification() }
                    } else {
                        dispatchToView { it.hideCreateNotification() }
                    }
                }
            )
        }
    }

    override fun openEditGeoFence(listener: GeofencesListener<*, *, *>, item: GeoFence2, toDetails: Boolean, editable: Boolean) {
        // The empty callback means the analytics result is ignored and navigation does not wait
        // for it.
        analyticsPostEvent(AnalyticsEvent("geofence_menu", "type", "EDIT_GEOFENCE")).invoke { }
        navigator.openNotificationEditor(listener, item, null, toDetails, isDescription = editable)
    }

    override fun onSelectGeoFence() {
        analyticsPostEvent(AnalyticsEvent("geofence_select")).invoke { }
    }

    override fun onDeleteGroup(item: GeoFenceGroup) {
        analyticsPostEvent(AnalyticsEvent("geofences_group_menu", "type", "DELETE")).invoke { }
        // Removes the group using its resource id, its own id and the ids of every geofence in it.
        // The view drops the group only on success; on failure it shows the delete error and the
        // group stays.
        deleteGeoFencesGroup(
            item.resourceId,
            item.id,
            item.geoFences.map { it.id }
        ).invoke { result ->
            result.match(
                { _ -> dispatchToView { it.showDeleteError() } },
                { _ -> dispatchToView { it.removeGeoFencesGroup(item) } }
            )
        }
    }

    override fun onCreateGroupNotification(context: Context, geoFencesGroup: GeoFenceGroup) {
        analyticsPostEvent(AnalyticsEvent("geofences_group_menu", "type", "CREATE_NOTIFICATION")).invoke { }
        // The last argument of NotificationArgs.Data is true here for a group, while
        // onCreateGeoFenceNotification passes false for a single geofence.
        val notificationTemplateScreen = CreateNotificationScreen.create(
            context, NotificationArgs.Data(geoFencesGroup.resourceId, geoFencesGroup.id, true)
        )
        navigator.openNotificationTemplate(notificationTemplateScreen)
    }

    override fun onSearch(postfix: String) {
        // No event is sent while the count is 0, which covers both no successful load yet and a
        // load that returned no groups. With 5 groups and postfix "ab", the third field is
        // SearchQuery.build(5, "ab").
        if (geoFencesGroupsCount != 0) {
            val searchEvent = AnalyticsEvent(
                "search",
                "geofencegroups",
                SearchQuery.build(geoFencesGroupsCount, postfix)
            )
            analyticsPostEvent(searchEvent).invoke { }
        }
    }

    override fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent(event).invoke { }
    }

    override fun showMessage(text: String) {
        // Nothing is shown on the view here; the text becomes the name of a posted analytics
        // event.
        analyticsPostEvent(AnalyticsEvent(text)).invoke { }
    }

    override fun dismiss() {
        // Only records a screen-tracking event under "path_geofences".
        analyticsTrackScreen("path_geofences").invoke { }
    }

    override fun openGeoFenceSelector(
        listener: GeofencesListener<*, *, *>,
        allowNotifications: Boolean,
        cameraPosition: CameraPosition2?
    ) {
        // Passes null in the group slot and the camera position, while openEditGroup passes a
        // group and a null camera position to the same navigator method.
        navigator.openEventDetails(listener, null, cameraPosition, allowNotifications)
    }

    override fun setGeoFencesUpdatesListening(listening: Boolean) {
        if (listening) {
            val type = EventType.GEOFENCES_UPDATED
            // runIfNotSubscribed is given loadData and is called before subscribeEvent registers
            // loadData for later GEOFENCES_UPDATED events, so the order of these two lines matters
            // to it.
            runIfNotSubscribed(type) { loadData() }
            subscribeEvent(type) { loadData() }
        } else {
            // Only drops the subscription; requests already started still deliver to the view
            // through their callbacks.
            unsubscribeEvent(EventType.GEOFENCES_UPDATED)
        }
    }

    override fun openEditGroup(listener: GeofencesListener<*, *, *>, item: GeoFenceGroup, allowNotifications: Boolean) {
        analyticsPostEvent(AnalyticsEvent("geofences_group_menu", "type", "EDIT")).invoke { }
        navigator.openEventDetails(listener, item, null, allowNotifications)
    }

    override fun onShowGeoFenceDetails(item: GeoFence2) {
        // Sends no analytics. The loaded details, not the passed item, go to showGeoFenceDetails.
        loadGeoFenceDetails(item.resourceId, item.id) { result ->
            result.match(
                { _ -> dispatchToView { it.showError() } },
                { geoFence -> dispatchToView { it.showGeoFenceDetails(geoFence) } }
            )
        }
    }

    override fun onCreateGeoFenceNotification(context: Context, geoFence: GeoFence2) {
        analyticsPostEvent(AnalyticsEvent("geofence_menu", "type", "CREATE_GEOFENCE_NOTIFICATION")).invoke { }
        val notificationTemplateScreen = CreateNotificationScreen.create(
            context, NotificationArgs.Data(geoFence.resourceId, geoFence.id, false)
        )
        navigator.openNotificationTemplate(notificationTemplateScreen)
    }

    override fun openGroupDescription(
        name: String,
        description: String?,
        resourceId: Long,
        id: Long,
        allowNotifications: Boolean,
        allowEdit: Boolean
    ) {
        analyticsPostEvent(AnalyticsEvent("geofences_group_menu", "type", "DESCRIPTION")).invoke { }
        // The third argument is true when the description is null or "", and false for any
        // non-empty text.
        navigator.pushNotificationEntry(name, description,
            description.isNullOrEmpty(), resourceId, id, allowNotifications, allowEdit)
    }

    override fun onChangeGeoFenceVisibility(item: GeoFence2, allowNotifications: Boolean, isVisible: Boolean) {
        // Analytics are sent only when allowNotifications is false. Unlike the group version, the
        // action name comes from isVisible as passed in, without negation.
        if (!allowNotifications) {
            val action = if (isVisible) "MAKE_GEOFENCE_VISIBLE" else "MAKE_GEOFENCE_INVISIBLE"
            analyticsPostEvent(AnalyticsEvent("geofence_menu", "type", action)).invoke { }
        }
        // Uses the group visibility use case with a one-element id list holding just this
        // geofence.
        changeGeoFencesGroupVisibility(
            item.resourceId,
            listOf(item.id), isVisible
        ) { result ->
            result.match(
                { _ -> dispatchToView { it.showVisibilityError() } },
                { _ ->
                    if (allowNotifications) {
                        dispatchToView { it.updateGeoFence(item) }
                    }
                    loadData()
                }
            )
        }
    }

    override fun onDeleteGeoFence(item: GeoFence2) {
        analyticsPostEvent(AnalyticsEvent("geofence_menu", "type", "DELETE_GEOFENCE")).invoke { }
        // The view removes the geofence only on success; otherwise it shows the same delete error
        // used for groups.
        deleteGeoFence(item.resourceId, item.id) { result ->
            result.match(
                { _ -> dispatchToView { it.showDeleteError() } },
                { _ -> dispatchToView { it.removeGeoFence(item) } }
            )
        }
    }

    /**
     * Analytics are sent only when toDetails is false. The action name comes from the new
     * visible value, after the toggle.
     */
    override fun onChangeGroupVisibility(item: GeoFenceGroup, toDetails: Boolean) {
        if (!toDetails) {
            val action = if (!item.visible) "MAKE_VISIBLE" else "MAKE_INVISIBLE"
            analyticsPostEvent(AnalyticsEvent("geofences_group_menu", "type", action)).invoke { }
        }
        // The new visibility is the negation of the current one and is applied to every geofence
        // id in the group. For example, a group with visible = true sends false.
        changeGeoFencesGroupVisibility(
            item.resourceId,
            item.geoFences.map { it.id },
            !item.visible
        ) { result ->
            result.match(
                { _ -> dispatchToView { it.showVisibilityError() } },
                { _ ->
                    if (toDetails) {
                        // The item passed here is the object given to this method, so it still
                        // holds its visible value from before the toggle.
                        dispatchToView { it.updateGeoFencesGroup(item) }
                    }
                    loadData()
                }
            )
        }
    }
}
