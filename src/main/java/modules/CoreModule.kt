/*
 * Builds the core of the app's Dagger graph. It binds interfaces to the concrete stores and
 * repositories, creates the Room database and the local unit repository, and constructs the
 * background tasks and migration use cases from those interfaces. Only analyticsSink,
 * localDatabase and localUnitRepository are scoped as singletons; Dagger calls every other
 * provider again for each injection, so tasks are not shared. Several interfaces map to one
 * concrete type: EventBus backs EventSubscriber and EventObservable, LocalDataStore backs
 * AppDataStore and SessionStore, and SessionPreferences backs SessionRepository and UnitCardView.
 * Whether each pair shares one object depends on how the concrete type is scoped.
 */
package modules

import analytics.AnalyticsApi
import analytics.AnalyticsReporter
import analytics.LogAnalyticsApi
import android.content.Context
import app.background.AppSettingValueTask
import app.background.AppSettingsHolder
import app.background.AppSettingsWriter
import app.background.ClearGeoFences
import app.background.ClearSessionFlagTask
import app.background.ClearSessionTask
import app.background.ClearSettingsTask
import app.background.EnableFlagTask
import app.background.GeoAddressTask
import app.background.GetAppSettingBooleanTask
import app.background.GetAppSettingFlagTask
import app.background.GetBooleanSettingTask
import app.background.GetCurrentUserTask
import app.background.GetEventsInteractor
import app.background.GetExpirationStatusTask
import app.background.GetGeoFences
import app.background.GetSessionInfo
import app.background.GetSessionTime
import app.background.GetSessionUnitsTask
import app.background.GetSessionValueTask
import app.background.GetSettingIntTask
import app.background.GetSettings
import app.background.GetUnitStates
import app.background.LoadUnitDetailsTask
import app.background.LoadUnitsWithStatusTask
import app.background.PersistFlagTask
import app.background.ReadSessionSettingTask
import app.background.RefreshGeoFences
import app.background.ResetSessionFlagTask
import app.background.ResetSessionTask
import app.background.SaveBatchInteractor
import app.background.SaveItemStates
import app.background.SendRootedDeviceAnalyticsTask
import app.background.SessionFlagTask
import app.background.SessionStateTask
import app.background.SetBooleanFlagTask
import app.background.SetMapLayerTask
import app.background.SetSettingFlagTask
import app.background.SetSettingTrueTask
import app.background.TrialExpirationChecker
import app.background.UnitInitialization
import app.background.UnitListModeInteractor
import app.background.UnitProvider
import app.background.UnitStateSyncTask
import app.background.UpdateInfoSectionTask
import app.background.WhatsNewChecker
import app.data.AppDataStore
import app.data.AppSettingsStore
import app.data.LegacySettingsStore
import app.data.LocalDataStore
import app.data.LocalItemRepository
import app.data.LocalItemStateRepository
import app.data.LocalUnitsRepository
import app.data.SessionStore
import app.data.StreamSettingsStore
import app.data.WhatsNewStrings
import app.events.EventBus
import app.events.EventObservable
import app.events.EventSubscriber
import app.migration.MigrationRunUseCase
import app.migration.MigrationStatusUseCase
import app.session.SessionPreferences
import app.ui.contracts.AnalyticsSink
import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.BatchRepository
import app.ui.contracts.CommandRepository
import app.ui.contracts.EventsRepository
import app.ui.contracts.ExpirationInfoRepository
import app.ui.contracts.GeoFenceRepository
import app.ui.contracts.ItemRepository
import app.ui.contracts.ItemStateRepository
import app.ui.contracts.MigrationRepository
import app.ui.contracts.ReportsRepository
import app.ui.contracts.SessionFlagsRepository
import app.ui.contracts.StreamSettingsView
import app.ui.contracts.StringListProvider
import app.ui.contracts.UnitCardView
import appsettings.AppSettingsLocal
import androidx.room.Room
import dagger.Module
import gf.UnitRepository as LocalUnitRepository
import mh.LocalDatabase
import th.MonitoringDao
import mh.UnitSyncRepository
import dagger.Provides
import javax.inject.Singleton
import repository.GisRepository
import repository.SessionRepository
import repository.UnitRepository

@Module
class CoreModule {

    /**
     * Subscribers and publishers reach the same bus only when the EventBus Dagger supplies is one
     * shared instance; both bindings pass it through unchanged.
     */
    @Provides
    fun eventSubscriber(bus: EventBus): EventSubscriber = bus

    @Provides
    fun eventObservable(bus: EventBus): EventObservable = bus

    /**
     * Every AnalyticsApi user, analyticsSink included, gets LogAnalyticsApi, so replacing it here
     * redirects all of them.
     */
    @Provides
    fun analyticsApi(api: LogAnalyticsApi): AnalyticsApi = api

    /**
     * As a singleton, one AnalyticsReporter serves SaveBatchInteractor,
     * SendRootedDeviceAnalyticsTask, SetMapLayerTask and UnitListModeInteractor alike. Its
     * AppDataStore is the LocalDataStore from appDataStore, and its AnalyticsApi is the
     * LogAnalyticsApi bound just above.
     */
    @Provides
    @Singleton
    fun analyticsSink(
        analyticsApi: AnalyticsApi,
        sessionLocal: AppDataStore,
        appSettingsLocal: AppSettingsLocal,
        context: Context
    ): AnalyticsSink = AnalyticsReporter(analyticsApi, sessionLocal, appSettingsLocal, context)

    @Provides
    fun appSettingsRepository(store: AppSettingsStore): AppSettingsRepository = store

    @Provides
    fun appDataStore(store: LocalDataStore): AppDataStore = store

    /**
     * This is the same concrete store as appDataStore, seen through its session interface.
     */
    @Provides
    fun sessionStore(store: LocalDataStore): SessionStore = store

    @Provides
    fun streamSettingsView(store: StreamSettingsStore): StreamSettingsView = store

    /**
     * MigrationRepository is the legacy settings store that both migration use cases at the end of
     * this module receive.
     */
    @Provides
    fun migrationRepository(store: LegacySettingsStore): MigrationRepository = store

    /**
     * As a singleton, all four DAOs and the repository built from them share one Room instance on
     * the file local.db. allowMainThreadQueries turns off Room's check that throws when a query
     * runs on the main thread.
     */
    @Provides
    @Singleton
    fun localDatabase(context: Context): LocalDatabase =
        Room.databaseBuilder(context, LocalDatabase::class.java, "local.db").allowMainThreadQueries().build()

    @Provides
    @Singleton
    fun localUnitRepository(database: LocalDatabase): LocalUnitRepository = UnitSyncRepository(
        database.itemDao(),
        database.unitStateDao(),
        database.commandDao(),
        database.monitoringDao()
    )

    @Provides
    fun stringListProvider(strings: WhatsNewStrings): StringListProvider = strings

    /**
     * The provider is unscoped, yet each call returns a DAO of the same singleton database.
     */
    @Provides
    fun monitoringDao(database: LocalDatabase): MonitoringDao = database.monitoringDao()

    @Provides
    fun itemStateRepository(repository: LocalItemStateRepository): ItemStateRepository = repository

    @Provides
    fun itemRepository(repository: LocalItemRepository): ItemRepository = repository

    /**
     * This is repository.UnitRepository, backed by LocalUnitsRepository; UnitStateSyncTask is its
     * only user in this module.
     */
    @Provides
    fun unitRepository(repository: LocalUnitsRepository): UnitRepository = repository

    @Provides
    fun sessionRepository(sessionPreferences: SessionPreferences): SessionRepository = sessionPreferences

    /**
     * Many tasks below ask for UnitCardView, even with a parameter named sessionRepository or
     * session, so they all reach SessionPreferences through this binding.
     */
    @Provides
    fun unitCardView(sessionPreferences: SessionPreferences): UnitCardView = sessionPreferences

    /**
     * GetSettings reads through UnitCardView, that is, SessionPreferences.
     */
    @Provides
    fun getSettings(sessionRepository: UnitCardView): GetSettings = GetSettings(sessionRepository)

    /**
     * AppSettingsRepository, here and in the tasks below, resolves to AppSettingsStore through
     * appSettingsRepository.
     */
    @Provides
    fun appSettingsWriter(appSettingsRepository: AppSettingsRepository): AppSettingsWriter =
        AppSettingsWriter(appSettingsRepository)

    // The use cases of app.background and app.migration (first-commit classes without @Inject).

    @Provides
    fun appSettingValueTask(
        appSettingsRepository: AppSettingsRepository,
        sessionRepository: UnitCardView
    ): AppSettingValueTask = AppSettingValueTask(appSettingsRepository, sessionRepository)

    @Provides
    fun appSettingsHolder(appSettings: AppSettingsRepository): AppSettingsHolder = AppSettingsHolder(appSettings)

    /**
     * ClearGeoFences and RefreshGeoFences take only the geofence repository, while GetGeoFences
     * adds ItemRepository.
     */
    @Provides
    fun clearGeoFences(geoFenceRepository: GeoFenceRepository): ClearGeoFences = ClearGeoFences(geoFenceRepository)

    @Provides
    fun clearSessionFlagTask(sessionRepository: UnitCardView): ClearSessionFlagTask = ClearSessionFlagTask(sessionRepository)

    @Provides
    fun clearSessionTask(sessionRepository: UnitCardView): ClearSessionTask = ClearSessionTask(sessionRepository)

    /**
     * It works on the stream settings store, StreamSettingsStore by way of streamSettingsView.
     */
    @Provides
    fun clearSettingsTask(repository: StreamSettingsView): ClearSettingsTask = ClearSettingsTask(repository)

    @Provides
    fun enableFlagTask(appSettingsRepository: AppSettingsRepository): EnableFlagTask = EnableFlagTask(appSettingsRepository)

    @Provides
    fun geoAddressTask(gisRepository: GisRepository): GeoAddressTask = GeoAddressTask(gisRepository)

    /**
     * This provider and getAppSettingFlagTask take StreamSettingsView, so they see
     * StreamSettingsStore values rather than AppSettingsStore ones.
     */
    @Provides
    fun getAppSettingBooleanTask(appSettingsRepository: StreamSettingsView): GetAppSettingBooleanTask = GetAppSettingBooleanTask(appSettingsRepository)

    @Provides
    fun getAppSettingFlagTask(appSettingsRepository: StreamSettingsView): GetAppSettingFlagTask = GetAppSettingFlagTask(appSettingsRepository)

    @Provides
    fun getBooleanSettingTask(appSettingsRepository: AppSettingsRepository): GetBooleanSettingTask = GetBooleanSettingTask(appSettingsRepository)

    @Provides
    fun getCurrentUserTask(sessionRepository: UnitCardView): GetCurrentUserTask = GetCurrentUserTask(sessionRepository)

    @Provides
    fun getEventsInteractor(eventsRepository: EventsRepository): GetEventsInteractor = GetEventsInteractor(eventsRepository)

    @Provides
    fun getExpirationStatusTask(expirationInfoRepository: ExpirationInfoRepository): GetExpirationStatusTask = GetExpirationStatusTask(expirationInfoRepository)

    /**
     * Pairs the geofence repository with ItemRepository, which resolves to LocalItemRepository.
     */
    @Provides
    fun getGeoFences(
        geoFenceRepository: GeoFenceRepository,
        itemRepository: ItemRepository
    ): GetGeoFences = GetGeoFences(geoFenceRepository, itemRepository)

    @Provides
    fun getSessionInfo(sessionRepository: UnitCardView): GetSessionInfo = GetSessionInfo(sessionRepository)

    @Provides
    fun getSessionTime(session: UnitCardView): GetSessionTime = GetSessionTime(session)

    @Provides
    fun getSessionUnitsTask(sessionRepository: UnitCardView): GetSessionUnitsTask = GetSessionUnitsTask(sessionRepository)

    @Provides
    fun getSessionValueTask(sessionRepository: UnitCardView): GetSessionValueTask = GetSessionValueTask(sessionRepository)

    @Provides
    fun getSettingIntTask(appSettingsRepository: AppSettingsRepository): GetSettingIntTask = GetSettingIntTask(appSettingsRepository)

    /**
     * Joins items, the session, commands and reports; ItemRepository is LocalItemRepository and
     * UnitCardView is SessionPreferences.
     */
    @Provides
    fun getUnitStates(
        itemRepository: ItemRepository,
        session: UnitCardView,
        commandRepository: CommandRepository,
        reportsRepository: ReportsRepository
    ): GetUnitStates = GetUnitStates(itemRepository, session, commandRepository, reportsRepository)

    /**
     * Uses the same item and session sources as getUnitStates, plus reports, without commands.
     */
    @Provides
    fun loadUnitDetailsTask(
        itemRepository: ItemRepository,
        reportsRepository: ReportsRepository,
        sessionRepository: UnitCardView
    ): LoadUnitDetailsTask = LoadUnitDetailsTask(itemRepository, reportsRepository, sessionRepository)

    /**
     * Takes the same four sources as getUnitStates in a different order: items, commands, reports,
     * session.
     */
    @Provides
    fun loadUnitsWithStatusTask(
        itemRepository: ItemRepository,
        commandRepository: CommandRepository,
        reportsRepository: ReportsRepository,
        sessionRepository: UnitCardView
    ): LoadUnitsWithStatusTask = LoadUnitsWithStatusTask(itemRepository, commandRepository, reportsRepository, sessionRepository)

    @Provides
    fun persistFlagTask(appSettingsRepository: AppSettingsRepository): PersistFlagTask = PersistFlagTask(appSettingsRepository)

    @Provides
    fun readSessionSettingTask(
        appSettingsRepository: AppSettingsRepository,
        sessionRepository: UnitCardView
    ): ReadSessionSettingTask = ReadSessionSettingTask(appSettingsRepository, sessionRepository)

    @Provides
    fun refreshGeoFences(geoFenceRepository: GeoFenceRepository): RefreshGeoFences = RefreshGeoFences(geoFenceRepository)

    @Provides
    fun resetSessionFlagTask(sessionRepository: UnitCardView): ResetSessionFlagTask = ResetSessionFlagTask(sessionRepository)

    @Provides
    fun resetSessionTask(sessionRepository: UnitCardView): ResetSessionTask = ResetSessionTask(sessionRepository)

    /**
     * Gets the singleton AnalyticsSink, so its events go through the shared AnalyticsReporter.
     */
    @Provides
    fun saveBatchInteractor(
        session: UnitCardView,
        batchRepository: BatchRepository,
        analyticsRepository: AnalyticsSink
    ): SaveBatchInteractor = SaveBatchInteractor(session, batchRepository, analyticsRepository)

    /**
     * ItemStateRepository resolves to LocalItemStateRepository through itemStateRepository.
     */
    @Provides
    fun saveItemStates(
        itemStateRepository: ItemStateRepository,
        sessionRepository: UnitCardView
    ): SaveItemStates = SaveItemStates(itemStateRepository, sessionRepository)

    /**
     * Combines the shared analytics sink with the app settings store.
     */
    @Provides
    fun sendRootedDeviceAnalyticsTask(
        analyticsRepository: AnalyticsSink,
        appSettingsRepository: AppSettingsRepository
    ): SendRootedDeviceAnalyticsTask = SendRootedDeviceAnalyticsTask(analyticsRepository, appSettingsRepository)

    @Provides
    fun sessionFlagTask(sessionRepository: UnitCardView): SessionFlagTask = SessionFlagTask(sessionRepository)

    /**
     * This is the only task here that asks for SessionRepository rather than UnitCardView; both
     * bindings are backed by SessionPreferences.
     */
    @Provides
    fun sessionStateTask(sessionRepository: SessionRepository): SessionStateTask = SessionStateTask(sessionRepository)

    @Provides
    fun setBooleanFlagTask(sessionRepository: SessionFlagsRepository): SetBooleanFlagTask = SetBooleanFlagTask(sessionRepository)

    /**
     * Takes the stream settings store and the shared AnalyticsSink.
     */
    @Provides
    fun setMapLayerTask(
        repository: StreamSettingsView,
        analyticsRepository: AnalyticsSink
    ): SetMapLayerTask = SetMapLayerTask(repository, analyticsRepository)

    @Provides
    fun setSettingFlagTask(appSettingsRepository: AppSettingsRepository): SetSettingFlagTask = SetSettingFlagTask(appSettingsRepository)

    @Provides
    fun setSettingTrueTask(appSettingsRepository: AppSettingsRepository): SetSettingTrueTask = SetSettingTrueTask(appSettingsRepository)

    /**
     * TrialExpirationChecker depends only on the app settings store.
     */
    @Provides
    fun trialExpirationChecker(appSettings: AppSettingsRepository): TrialExpirationChecker = TrialExpirationChecker(appSettings)

    /**
     * UnitInitialization takes only ItemRepository, that is, LocalItemRepository.
     */
    @Provides
    fun unitInitialization(itemRepository: ItemRepository): UnitInitialization = UnitInitialization(itemRepository)

    /**
     * This is the task with the most dependencies here, five of them: items, batches, item states,
     * the session and the shared analytics sink.
     */
    @Provides
    fun unitListModeInteractor(
        itemRepository: ItemRepository,
        batchRepository: BatchRepository,
        itemStateRepository: ItemStateRepository,
        session: UnitCardView,
        analyticsRepository: AnalyticsSink
    ): UnitListModeInteractor = UnitListModeInteractor(itemRepository, batchRepository, itemStateRepository, session, analyticsRepository)

    /**
     * UnitProvider depends only on UnitCardView.
     */
    @Provides
    fun unitProvider(sessionRepository: UnitCardView): UnitProvider = UnitProvider(sessionRepository)

    /**
     * Takes repository.UnitRepository, that is, LocalUnitsRepository, and not the
     * gf.UnitRepository built by localUnitRepository.
     */
    @Provides
    fun unitStateSyncTask(
        itemRepository: UnitRepository,
        session: UnitCardView,
        batchRepository: BatchRepository
    ): UnitStateSyncTask = UnitStateSyncTask(itemRepository, session, batchRepository)

    @Provides
    fun updateInfoSectionTask(sessionRepository: UnitCardView): UpdateInfoSectionTask = UpdateInfoSectionTask(sessionRepository)

    /**
     * StringListProvider resolves to WhatsNewStrings through stringListProvider.
     */
    @Provides
    fun whatsNewChecker(
        appSettings: AppSettingsRepository,
        whatNewRepo: StringListProvider
    ): WhatsNewChecker = WhatsNewChecker(appSettings, whatNewRepo)

    /**
     * Receives the legacy store as MigrationRepository, along with the stream settings store and
     * the app settings store.
     */
    @Provides
    fun migrationRunUseCase(
        migrationRepo: MigrationRepository,
        settingsRepo: StreamSettingsView,
        appSettingsRepository: AppSettingsRepository
    ): MigrationRunUseCase = MigrationRunUseCase(migrationRepo, settingsRepo, appSettingsRepository)

    /**
     * Needs only the legacy store from migrationRepository.
     */
    @Provides
    fun migrationStatusUseCase(migrationRepo: MigrationRepository): MigrationStatusUseCase = MigrationStatusUseCase(migrationRepo)
}
