/*
 * Dagger subcomponent of the application graph, created through the builder that
 * ApplicationComponent.mainComponentBuilder returns. Its methods come in two kinds. Provision
 * methods hand a screen an object built from the five modules. Inject methods fill the @Inject
 * fields of an object the caller already made, such as a controller.
 */
package app.component

import app.alert.AppUpdatePresenter
import app.alert.MessageFragment
import app.alert.Navigator
import dagger.Subcomponent
import modules.ActivityModule
import modules.GeoFencesModule
import modules.MonitoringModule
import modules.VideoModule
import modules.MainModule
import viewmodel.MainViewModel

/**
 * Graph of one MainActivity: screens reach it as `MainActivity.appComponent`.
 */
@Subcomponent(modules = [ActivityModule::class, MainModule::class, GeoFencesModule::class, VideoModule::class, MonitoringModule::class])
interface AppComponent {

    /**
     * Each provision call asks the graph again; whether it returns the same object depends on the
     * binding's scope in the modules.
     */
    fun mainPresenter(): AppUpdatePresenter

    fun navigationHandler(): Navigator

    fun mainViewModel(): MainViewModel

    /**
     * Members injection goes by the declared parameter type, so passing a subclass fills only the
     * fields this type declares.
     */
    fun inject(fragment: MessageFragment)

    fun loginViewModel(): app.login.LoginViewModel

    fun accountApi(): app.account.AccountApi

    /**
     * Returns the UnitCardView binding that the use cases here hold as sessionRepository.
     */
    fun sessionRepository(): app.ui.contracts.UnitCardView

    fun itemRepository(): app.ui.contracts.ItemRepository

    fun rootPresenter(): app.root.RootPresenter

    fun userMessagesDependencies(): app.messages.UserMessagesDependencies

    fun settingsViewModel(): app.settings.SettingsViewModel

    fun mapSettingsViewModel(): mapsettings.MapSettingsViewModel

    fun navigationBarSettingsViewModel(): navigationbarsettings.NavigationBarSettingsViewModel

    fun unitInfoTabSettingsViewModel(): unitinfotabsettings.UnitInfoTabSettingsViewModel

    fun accountSelectionViewModel(): passwordchange.AccountSelectionViewModel

    fun accountListViewModel(): accountlist.AccountListViewModel

    fun inject(controller: onboarding2.UnitDetailsOnboardingController)

    fun inject(controller: app.settings.SettingsController)

    fun inject(controller: unitsbatch.UnitsBatchController)

    fun appDataStore(): app.data.AppDataStore

    fun reportsPresenter(): app.reports.ReportsPresenter

    fun provideItemsPresenter(): app.reports.ItemsPresenterImpl

    fun reportPresenter(): app.reports.ReportPresenterImpl

    fun templateListPresenter(): app.reports.TemplateListPresenter

    fun commandsPresenter(): app.commands.CommandPresenterImpl

    fun trackSetupViewModel(): app.track.ui.TrackSetupViewModel

    fun unitSelectionViewModel(): app.unit.ui.UnitSelectionViewModel

    fun inject(controller: app.track.ui.TrackController)

    fun inject(controller: trackplayer.TrackPlayerController)

    fun unitHistoryPresenter(): app.unit.history.UnitHistoryPresenter

    /**
     * CommandsListController calls this at the start of onCreateView, before its injected
     * repositories and navigator are used.
     */
    fun inject(controller: app.commands.CommandsListController)

    fun createWelmeRixPresenter(): app.welmerix.WelmeRixPresenter

    fun videoFilesPresenter(): app.videofiles.VideoSettingsPresenter

    fun videoCalendarPresenter(): app.videofiles.VideoMapView

    fun videoMapPresenter(): app.videofiles.VideoMapPresenter

    fun cameraSettingsPresenter(): app.videosettings.CameraSettingsPresenter

    fun videoPlaybackRouter(): fenbefen.VideoPlaybackRouter

    fun videoPlaybackPresenter(): fenbefen.VideoPlaybackPresenter

    /**
     * Like the other inject methods, it returns nothing and only sets fields on the passed object.
     */
    fun inject(fragment: fenbefen.VideoPlaybackFragment)

    fun monitoringListPresenter(): app.monitoring.MonitoringPresenter

    fun monitoringCardPresenter(): app.monitoring.MonitoringCardPresenterImpl

    fun getUnitsPresenter(): app.monitoring2.MonitoringUnitsPresenter

    fun groupsPresenter(): app.groups.GroupsPresenterImpl

    fun unitDetailsPresenter(): app.unitdetails.UnitDetailsPresenter

    fun unitCardViewModel(): app.unitcard.UnitCardViewModel

    fun unitInfoPresenter(): unitinfo.UnitInfoPresenter

    fun geoFenceUnitsPresenter(): unitmenu2.UnitMenuPresenter

    fun unitCardConfigurationViewModel(): analytics.UnitCardConfigurationViewModel

    fun unitEditViewModel(): unitedit.UnitEditViewModel

    fun descriptionPresenter(): app.geofence.DescriptionPresenterImpl

    fun geoFencesPresenter(): ui.GeoFencesPresenter

    fun geoFencesMapPresenter(): geofences.GeoFencesPresenter

    fun geoFenceEditComponent(): app.geofence.GeoFenceEditComponent

    fun geoFencesComponent(): geofences.GeoFencesComponent

    fun createGeoFenceNotification(): usecases.CreateGeoFenceNotification

    fun remoteNotifications(): app.remote.RemoteNotifications

    fun eventObservable(): app.events.EventObservable

    /**
     * Builds the StreamingInjector child graph, which can use this graph's bindings to inject list
     * adapters and view holders.
     */
    fun streamingComponentBuilder(): StreamingInjector.Builder

    fun videoStreamsPresenter(): app.video.VideoStreamsPresenterImpl

    /**
     * Both module setters return the builder, so calls chain before build.
     */
    @Subcomponent.Builder
    interface Builder {
        fun activityModule(module: ActivityModule): Builder

        fun mainModule(module: MainModule): Builder

        /**
         * Creates the graph from the modules set on this builder together with the parent's
         * bindings.
         */
        fun build(): AppComponent
    }
}
