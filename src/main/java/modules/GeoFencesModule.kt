/*
 * Supplies Dagger with five presenters for the geofence screens and the summary tab, each built by
 * passing the use cases, navigator, analytics and event subscriber it asks for straight into its
 * constructor. No method carries a scope annotation, so every injection gets a new presenter,
 * while its dependencies come from the rest of the graph. Three methods return a type named
 * GeoFencesPresenter from three packages, so those are written fully qualified. The other three
 * let Kotlin infer the concrete class as the binding type.
 */
package modules

import app.alert.Navigator
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import app.background.GeoAddressTask
import app.background.GetAppSettingFlagTask
import app.background.GetResourceMeasure
import app.background.GetSessionTime
import app.events.EventSubscriber
import app.geofence.DescriptionPresenterImpl
import app.geofence.GeoFenceDetailsPresenter
import app.geofence.ui.GeoFenceGroupPresenter
import app.geofence.ui.GeoFencesPresenter2
import app.geofences.usecase.ChangeGeoFenceVisibility
import app.geofences.usecase.CopyGeoFence
import app.geofences.usecase.CreateGeoFence
import app.geofences.usecase.GetGeofenceGroupsForResource
import app.geofences.usecase.LoadGeoFenceDetails
import app.geofences.usecase.UpdateGeoFence
import app.ui.contracts.UnitCardView
import app.usecase.CameraSettings
import app.usecase.SettingsState
import dagger.Module
import dagger.Provides
import dashboard.GetDashboardConnectionStates
import dashboard.GetDashboardGeoFencesUseCase
import dashboard.GetDashboardMotionTypes
import geofences.GeoFencesPresenterImpl
import usecases.CanCrudGeoFences
import usecases.ChangeGeoFencesGroupVisibility
import usecases.DeleteGeoFence
import usecases.DeleteGeoFencesGroup
import usecases.GetAllGeoFences
import usecases.GetGeoFencesGroups
import usecases.SaveGeoFencesGroup

/**
 * The presenters of the geofence screens and of the summary tab.
 */
@Module
class GeoFencesModule {

    /**
     * The return type is inferred, so the binding is DescriptionPresenterImpl itself, not an
     * interface, and an injection site must ask for that class.
     */
    @Provides
    fun descriptionPresenter(updateGeoFenceDescription: CameraSettings, updateGroupDescription: SettingsState) =
        DescriptionPresenterImpl(updateGeoFenceDescription, updateGroupDescription)

    /**
     * Arguments reach the constructor by position in the listed order, and the binding is the
     * inferred GeoFenceDetailsPresenter class. GetResourceMeasure and GetSessionTime differ in
     * type, so Dagger resolves them separately and swapping them in the call would not compile.
     */
    @Provides
    fun geoFenceDetailsPresenter(
        navigator: Navigator,
        loadGeoFenceDetails: LoadGeoFenceDetails,
        getGeofenceGroupsForResource: GetGeofenceGroupsForResource,
        updateGeoFence: UpdateGeoFence,
        createGeoFence: CreateGeoFence,
        resolveAddress: GeoAddressTask,
        getResourceMeasure: GetResourceMeasure,
        getCurrentResourceMeasure: GetSessionTime,
        changeGeoFenceVisibility: ChangeGeoFenceVisibility,
        analyticsPostEvent: AnalyticsPostEventUseCase,
        analyticsTrackScreen: AnalyticsTrackScreen,
        subscriber: EventSubscriber,
        copyGeoFence: CopyGeoFence
    ) = GeoFenceDetailsPresenter(
        navigator, loadGeoFenceDetails, getGeofenceGroupsForResource, updateGeoFence, createGeoFence, resolveAddress,
        getResourceMeasure, getCurrentResourceMeasure, changeGeoFenceVisibility, analyticsPostEvent, analyticsTrackScreen,
        subscriber, copyGeoFence
    )

    /**
     * Bound as the concrete GeoFencesPresenter2, which is built from twelve dependencies passed in
     * the same order they are listed.
     */
    @Provides
    fun geoFenceListPresenter(
        navigator: Navigator,
        getGeoFencesGroups: GetGeoFencesGroups,
        changeGeoFencesGroupVisibility: ChangeGeoFencesGroupVisibility,
        deleteGeoFence: DeleteGeoFence,
        deleteGeoFencesGroup: DeleteGeoFencesGroup,
        canCrudGeoFences: CanCrudGeoFences,
        canCreateGeoFencesNotification: GetAppSettingFlagTask,
        loadGeoFenceDetails: LoadGeoFenceDetails,
        analyticsPostEvent: AnalyticsPostEventUseCase,
        analyticsTrackScreen: AnalyticsTrackScreen,
        subscriber: EventSubscriber,
        sessionRepository: UnitCardView
    ) = GeoFencesPresenter2(
        navigator, getGeoFencesGroups, changeGeoFencesGroupVisibility, deleteGeoFence, deleteGeoFencesGroup,
        canCrudGeoFences, canCreateGeoFencesNotification, loadGeoFenceDetails, analyticsPostEvent,
        analyticsTrackScreen, subscriber, sessionRepository
    )

    /**
     * A request for app.geofence.ui.GeoFencesPresenter yields a GeoFenceGroupPresenter. It takes
     * the same group use case types as the list presenter: GetGeoFencesGroups,
     * DeleteGeoFencesGroup and ChangeGeoFencesGroupVisibility.
     */
    @Provides
    fun groupEditorPresenter(
        navigator: Navigator,
        getAllGeoFences: GetAllGeoFences,
        getGeoFencesGroups: GetGeoFencesGroups,
        saveGeoFencesGroup: SaveGeoFencesGroup,
        deleteGeoFencesGroup: DeleteGeoFencesGroup,
        changeGeoFencesGroupVisibility: ChangeGeoFencesGroupVisibility,
        analyticsPostEvent: AnalyticsPostEventUseCase,
        subscriber: EventSubscriber
    ): app.geofence.ui.GeoFencesPresenter = GeoFenceGroupPresenter(
        navigator, getAllGeoFences, getGeoFencesGroups, saveGeoFencesGroup, deleteGeoFencesGroup,
        changeGeoFencesGroupVisibility, analyticsPostEvent, subscriber
    )

    /**
     * This is the geofences.GeoFencesPresenter binding. Unlike the details, list and group
     * presenters, it gets no Navigator.
     */
    @Provides
    fun geoFencesMapPresenter(
        getGeoFencesGroups: GetGeoFencesGroups,
        canCrudGeoFences: CanCrudGeoFences,
        analyticsPostEvent: AnalyticsPostEventUseCase,
        subscriber: EventSubscriber
    ): geofences.GeoFencesPresenter = GeoFencesPresenterImpl(getGeoFencesGroups, canCrudGeoFences, analyticsPostEvent, subscriber)

    /**
     * Bound as ui.GeoFencesPresenter to ui.GeoFencesPresenterImpl, which gets its data from the
     * three dashboard use cases for connection states, motion types and geofences.
     */
    @Provides
    fun summaryPresenter(
        navigator: Navigator,
        getDashboardConnectionStates: GetDashboardConnectionStates,
        getDashboardMotionTypes: GetDashboardMotionTypes,
        getDashboardGeoFences: GetDashboardGeoFencesUseCase,
        subscriber: EventSubscriber
    ): ui.GeoFencesPresenter = ui.GeoFencesPresenterImpl(
        navigator, getDashboardConnectionStates, getDashboardMotionTypes, getDashboardGeoFences, subscriber
    )
}
