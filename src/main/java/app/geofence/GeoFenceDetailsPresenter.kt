/*
 * Turns geofence editing actions from the view into use case calls and sends the results back to
 * the view through dispatchToView. Each action prepares a use case, runs it with a callback, and
 * folds the outcome into a failure branch and a success branch. Failures either restore the view's
 * visibility flag, show an error, set a loading state or are ignored. Creating a geofence chains a
 * second use case that switches the new geofence visible before the view is told. The only state
 * kept is the last group list, which is used to skip repeated view updates, and analytics calls
 * run with empty callbacks.
 */
package app.geofence

import app.functional.fold
import android.content.Context
import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import app.background.GeoAddressTask
import app.background.GetResourceMeasure
import app.background.GetSessionTime
import app.events.EventSubscriber
import app.events.EventType
import model.GeoFence2
import geomodel.GeoFenceMapper
import notifications.NotificationArgs
import app.geofences.usecase.ChangeGeoFenceVisibility
import app.geofences.usecase.CopyGeoFence
import app.geofences.usecase.CreateGeoFence
import app.geofences.usecase.GetGeofenceGroupsForResource
import app.geofences.usecase.LoadGeoFenceDetails
import app.geofences.usecase.UpdateGeoFence
import app.geofences.view.CreateNotificationScreen
import com.bluelinelabs.conductor.Controller as BaseController
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

class GeoFenceDetailsPresenter(
  private val navigator: Navigator,
  private val loadGeoFenceDetails: LoadGeoFenceDetails,
  private val getGeofenceGroupsForResource: GetGeofenceGroupsForResource,
  private val updateGeoFence: UpdateGeoFence,
  private val createGeoFence: CreateGeoFence,
  private val resolveAddress: GeoAddressTask,
  private val getResourceMeasure: GetResourceMeasure,
  private val getCurrentResourceMeasure: GetSessionTime,
  private val changeGeoFenceVisibility: ChangeGeoFenceVisibility,
  private val analyticsPostEvent: AnalyticsPostEventUseCase,
  private val analyticsTrackScreen: AnalyticsTrackScreen,
  private val subscriber: EventSubscriber,
  private val copyGeoFence: CopyGeoFence
) : SubscribingPresenter<GeoFenceEditView>(subscriber), GeoFenceDetailsActions {

  /**
   * Last group list sent to the view by loadGroupsForResource; it stays null until the first
   * successful load, so the first non-null result always counts as changed.
   */
  private var geofenceGroups: List<GeoFencesGroup>? = null

  override fun saveGeoFence(
    geoFence: GeoFenceDetails,
    name: String?,
    description: String?,
    minZoom: Int?,
    maxZoom: Int?,
    type: Int,
    icon: String?,
    color: Int?,
    point: GeoFencePoint?,
    visibility: Boolean,
    perimeterPoints: List<GeoFencesGroup>?
  ) {
    // Each nullable argument falls back to the stored value, so a null name keeps geoFence.name.
    // Two positional slots are passed as null, and the group list is replaced by perimeterPoints
    // even when that is null.
    val updatedGeoFence = GeoFenceDetails(
      resourceId = geoFence.resourceId,
      geoFenceId = geoFence.geoFenceId,
      name = name ?: geoFence.name,
      color = color ?: geoFence.color,
      null,
      minVisibleZoom = minZoom ?: geoFence.minVisibleZoom,
      maxVisibleZoom = maxZoom ?: geoFence.maxVisibleZoom,
      null,
      description = description ?: geoFence.description,
      groupsForThisGeofence = perimeterPoints
    )
    val newPoints: MutableList<GeoFencePoint> = mutableListOf()
    // A point from the caller replaces the whole point list with that single point; with no point
    // the stored points are copied over.
    if (point != null) {
      newPoints.add(point)
    } else {
      newPoints.addAll(geoFence.points)
    }
    updatedGeoFence.points = newPoints.toList()
    updatedGeoFence.wParam = geoFence.wParam
    updatedGeoFence.type = type
    // A null icon is stored as an empty string, not kept from the stored geofence.
    updatedGeoFence.icon = icon ?: ""
    updateGeoFence.prepare(updatedGeoFence).execute {
      // On failure the view only gets back the requested visibility flag; on success the saved
      // entity is mapped to details and shown with that flag.
      it.fold({
        dispatchToView { it.setVisible(visibility) }
      }, { geofence: GeoFenceDomainEntity ->
        dispatchToView {
          it.showUpdatedGeoFence(GeoFenceMapper.toDetails(geofence), visibility)
        }
      })
    }
  }

  override fun resolveAddressAt(latitude: Double, longitude: Double) {
    resolveAddress
      .setCoordinates(latitude, longitude)
      .execute {
        // Failures are ignored, so the view keeps whatever address it showed before.
        it.fold({}, { address: String ->
          dispatchToView { it.setAddress(address) }
        })
      }
  }

  override fun loadMeasure(resourceId: Long?) {
    // With no resource id, the measure comes from GetSessionTime instead; both branches ignore
    // failures.
    if (resourceId != null) {
      getResourceMeasure.prepare(resourceId).execute {
        it.fold({
          //Do nothing
        }, { measure: Int ->
          dispatchToView { it.setMeasure(measure) }
        })
      }
    } else {
      getCurrentResourceMeasure.execute {
        it.fold({
          //Do nothing
        }, { measure: Int ->
          dispatchToView { it.setMeasure(measure) }
        })
      }
    }
  }

  override fun <T> openVisibilityDialog(minZoom: Int, maxZoom: Int, targetController: T)
    where T : BaseController,
          T : TimePickerDialog.Listener {
    navigator.openTimeDialog(minZoom, maxZoom, targetController)
    // The screen is tracked after the dialog opens, and the tracking result is discarded.
    analyticsTrackScreen.prepare("path_geofences_visibility").execute { }
  }

  override fun createNewGeoFence(
    currentName: String,
    currentDescription: String,
    minVisibleZoom: Int,
    maxVisibleZoom: Int,
    currentColor: Int?,
    cameraPosition: GeoFencePoint,
    isVisible: Boolean,
    geoFencesGroups: List<GeoFencesGroup>?
  ) {
    // currentColor must be non-null here; the !! throws NullPointerException before the use case
    // is prepared.
    createGeoFence
      .prepare(
        currentName,
        currentDescription,
        minVisibleZoom,
        maxVisibleZoom,
        currentColor!!,
        cameraPosition,
        geoFencesGroups
      )
      .execute {
        it.fold({ failure ->
          dispatchToView { it.setVisible(isVisible) }
        }, { geoFence: GeoFenceDomainEntity ->
          dispatchToView { _ ->
            changeGeoFenceVisibility.prepare(geoFence.resourceId, geoFence.id, true).execute { result ->
              result.fold(_failure = { failure ->
                dispatchToView { it.setVisible(isVisible) }
              }, _success = { geoFenceVisibility ->
                val geoFenceDetails = GeoFenceMapper.toDetails(geoFence)
                dispatchToView { it.showCreatedGeoFence(geoFenceDetails, isVisible) }
              })
            }
          }
        })
      }
  }

  override fun openGeoFence(
    item: GeoFence2
  ) {
    loadGeoFenceDetails
      .prepare(item.resourceId, item.id, true).execute {
        it.fold({
          // A failed load leaves the view in its loading state instead of showing an error.
          dispatchToView { it.setLoading() }
        }, { geofence: GeoFenceDetails ->
          dispatchToView {
            // This local list shadows the geofenceGroups field, which stays unchanged here. If the
            // group load fails, groupsForThisGeofence ends up null.
            var geofenceGroups : List<GeoFencesGroup>? = null
            getGeofenceGroupsForResource.prepare(item.resourceId).execute { result ->
              result.fold(onFailure = {  }, onSuccess = {
                geofenceGroups = it
              })
            // Runs inside the group callback after the fold, so it sees the loaded groups when the
            // fold succeeded.
            geofence.groupsForThisGeofence = geofenceGroups
            dispatchToView { it.showGeoFenceDetails(geofence) }
            }
          }
        })
      }
  }

  override fun loadGroupsForResource(resourceId: Long?) {
    // A unit update event reruns this method, which reloads the groups and registers the
    // subscription again.
    subscribeEvent(EventType.UNIT_UPDATE) {
      loadGroupsForResource(resourceId)
    }

    getGeofenceGroupsForResource
      .prepare(resourceId)
      .execute {
        it.fold({
          //Ignore
        }, { groups->
          if (groups != geofenceGroups) {
            dispatchToView { it.setGroups(groups) }
            geofenceGroups = groups
          }
        })
      }
  }

  override fun showGeoFenceNotification(context: Context, geoFence: GeoFence2) {

    // The analytics event is posted before navigation and is not awaited.
    analyticsPostEvent
        .prepare(event = AnalyticsEvent(
            "geofence_menu",
            "type",
            "CREATE_GEOFENCE_NOTIFICATION"
        ))
        .execute { }

    // The screen is built for a single geofence (isGroup = false) of the given resource.
    val screen = CreateNotificationScreen.create(
      context,
      NotificationArgs.Data(resourceId = geoFence.resourceId, geofenceId = geoFence.id, isGroup = false)
    )

    navigator.openNotificationTemplate(screen)
  }

  override fun trackEvent(name: String) {
    analyticsPostEvent
        .prepare(event = AnalyticsEvent(name = name))
        .execute { }
  }

  override fun copyGeoFence(geoFence: GeoFenceDetails) {
    analyticsPostEvent
        .prepare(event = AnalyticsEvent(
            "geofence_menu",
            "type",
            "COPY_GEOFENCE"
        ))
        .execute { }

    // A failure shows the copy error; on success the returned entity is mapped to details for the
    // view.
    copyGeoFence.prepare(geoFence).execute {
      it.fold({
        dispatchToView { it.showCopyError() }
      }, { geofence: GeoFenceDomainEntity ->
        dispatchToView {
          val geoFenceDetails = GeoFenceMapper.toDetails(geofence)
          it.showCopiedGeoFence(geoFenceDetails)
        }
      })
    }
  }
}
