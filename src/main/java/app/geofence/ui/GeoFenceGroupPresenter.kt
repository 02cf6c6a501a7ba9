/*
 * Serves the geofence group editor. It loads every geofence for the member checklist and remembers
 * the group being edited. It saves, updates or deletes groups through use cases and then applies
 * the group's visibility. Each result reaches the view only if one is attached, through
 * `dispatchToView`. After a successful save or delete it calls `showGeoFenceVisibility`, which the
 * editor takes as its cue to close. After a failure it only calls `setLoading(false)`.
 */
package app.geofence.ui

import android.content.Context
import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.events.EventSubscriber
import app.geofence.dispatchToView
import app.geofences.view.CreateNotificationScreen
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import geomodel.GeoFenceMapper
import notifications.NotificationArgs
import usecases.ChangeGeoFencesGroupVisibility
import usecases.DeleteGeoFencesGroup
import usecases.GetAllGeoFences
import usecases.GetGeoFencesGroups
import usecases.SaveGeoFencesGroup

/**
 * The group editor: lists every geofence to pick the group's members from, then creates, saves or
 * deletes the group and shows or hides its geofences.
 */
class GeoFenceGroupPresenter(
    private val navigator: Navigator,
    private val getAllGeoFences: GetAllGeoFences,
    private val getGeoFencesGroups: GetGeoFencesGroups,
    private val saveGeoFencesGroup: SaveGeoFencesGroup,
    private val deleteGeoFencesGroup: DeleteGeoFencesGroup,
    private val changeGeoFencesGroupVisibility: ChangeGeoFencesGroupVisibility,
    private val analyticsPostEvent: AnalyticsPostEventUseCase,
    subscriber: EventSubscriber
) : SubscribingPresenter<GeoFencesView>(subscriber), GeoFencesPresenter {

    /** The group being edited, null for a new one. */
    private var group: GeoFenceGroup? = null

    /**
     * Starts two independent loads. Groups come only when an id is given, and the matching group
     * is kept for `deleteGroup`. If that load fails, `group` keeps its previous value.
     */
    override fun editGroup(groupId: Long?) {
        dispatchToView { it.setLoading(true) }
        if (groupId != null) {
            getGeoFencesGroups { result ->
                result.fold({}, { groups -> group = groups.toModels().firstOrNull { it.isGroup && it.id == groupId } })
            }
        }
        // Only the result of this load turns loading off. Items are sorted by name ignoring case,
        // so "beta" and "Alpha" become "Alpha", "beta".
        getAllGeoFences { result ->
            result.fold({ dispatchToView { it.setLoading(false) } }, { geoFences ->
                val items = geoFences.map { GeoFenceMapper.toDetails(it) }.sortedBy { it.name.lowercase() }
                dispatchToView {
                    it.setLoading(false)
                    it.showGeoFences(items)
                    it.showCount(items.size)
                }
            })
        }
    }

    override fun saveGroup(name: String, description: String, visible: Boolean, selection: List<Long>) {
        save(null, null, name, description, visible, selection)
    }

    override fun updateGroup(group: GeoFenceGroup, name: String, description: String, visible: Boolean, selection: List<Long>) {
        save(group.resourceId, group.id, name, description, visible, selection)
    }

    /** A new group is saved in the resource of its first geofence. */
    private fun save(resourceId: Long?, groupId: Long?, name: String, description: String, visible: Boolean, selection: List<Long>) {
        // The analytics event is sent before the save and records "CREATE" when there is no group
        // id and "SAVE" otherwise.
        analyticsPostEvent(AnalyticsEvent("geofences_group_menu", "type", if (groupId == null) "CREATE" else "SAVE")).invoke { }
        dispatchToView { it.setLoading(true) }
        // Two steps run in sequence: save the group, then show or hide its geofences. The view
        // hears `updateGeoFence` between the steps and `showGeoFenceVisibility` after both. A
        // failure in either step ends only with `setLoading(false)`.
        saveGeoFencesGroup.prepare(resourceId, groupId, name, description, selection).execute { result ->
            result.fold({ dispatchToView { it.setLoading(false) } }, { saved ->
                val model = saved.toModel()
                dispatchToView { it.updateGeoFence(model, visible) }
                changeGeoFencesGroupVisibility(model.resourceId, model.geoFenceIds, visible) { visibility ->
                    visibility.fold({ dispatchToView { it.setLoading(false) } }, {
                        dispatchToView { it.showGeoFenceVisibility(model, visible) }
                    })
                }
            })
        }
    }

    override fun deleteGroup(groupId: Long?) {
        // Returns silently unless `editGroup` has loaded a group with this id, so a null id or a
        // delete before the load does nothing.
        val group = group?.takeIf { it.id == groupId } ?: return
        analyticsPostEvent(AnalyticsEvent("geofences_group_menu", "type", "DELETE")).invoke { }
        dispatchToView { it.setLoading(true) }
        deleteGeoFencesGroup(group.resourceId, group.id, group.geoFenceIds).invoke { result ->
            result.fold({ dispatchToView { it.setLoading(false) } }, {
                // On success the view is sent the same callback as after a save, with the deleted
                // group's own visibility.
                dispatchToView { it.showGeoFenceVisibility(group, group.visible) }
            })
        }
    }

    /**
     * Opens the notification template with `isGroup` set to true, so the notification watches the
     * whole group.
     */
    override fun showGroupMenu(context: Context, group: GeoFenceGroup) {
        analyticsPostEvent(AnalyticsEvent("geofences_group_menu", "type", "CREATE_NOTIFICATION")).invoke { }
        navigator.openNotificationTemplate(
            CreateNotificationScreen.create(context, NotificationArgs.Data(group.resourceId, group.id, true))
        )
    }

    override fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent(event).invoke { }
    }

    override fun showMessage(text: String) {
        // Posts the text as an analytics event; nothing is shown to the user.
        analyticsPostEvent(AnalyticsEvent(text)).invoke { }
    }
}
