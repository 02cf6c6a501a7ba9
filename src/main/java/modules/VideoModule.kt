/*
 * Builds the presenters of the video screens for Dagger by handing graph dependencies to each
 * constructor in order. Each method's return type is the binding key, so a screen must request
 * that type. That type is sometimes an interface with a different name from the class built, such
 * as VideoMapView for VideoCalendarPresenter. No method is scoped, so each injection creates a new
 * presenter.
 */
package modules

import app.alert.Navigator
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import app.background.ServerTimeUseCase
import app.background.UnitProvider
import app.data.AppDataStore
import app.events.EventSubscriber
import app.ui.contracts.UnitCardView
import app.usecase.UpdateVideoSettings
import app.usecases.GetPositionForFilesUseCase
import app.usecases.GetVideoFilesCameraVisibilitySettingsUseCase
import app.usecases.ListenUnitLocationUseCase
import app.usecases.LoadUnitLocationsUseCase
import app.usecases.SaveVideoFilesVisibilitySettingsUseCase
import app.videofiles.VideoCalendarPresenter
import app.videofiles.VideoMapPresenter
import app.videofiles.VideoMapView
import app.videofiles.VideoSettingsPresenter
import app.videofiles.VideoSettingsPresenterImpl
import app.videosettings.CameraSettingsPresenter
import app.videosettings.VideoSettingsUpdatePresenter
import app.welmerix.WelmeRixPresenter
import app.welmerix.WelmeRixPresenterImpl
import dagger.Module
import dagger.Provides
import fenbefen.FenbeFenPresenter
import fenbefen.VideoPlaybackPresenter
import fenbefen.VideoPlaybackRouter
import playback.SavePlaybackUseCase
import usecases.SearchVideoUnits
import usecases.VideoFilesUseCase
import yg.LoadPlaybackUseCase

/**
 * The presenters of the video screens (video units list, a unit's files by date, the files
 * player, the full-screen file player, camera settings, playback request and playback player).
 */
@Module
class VideoModule {

    /**
     * Requests for WelmeRixPresenter get a WelmeRixPresenterImpl, which takes both analytics use
     * cases.
     */
    @Provides
    fun welmeRixPresenter(
        searchVideoUnits: SearchVideoUnits,
        subscriber: EventSubscriber,
        navigator: Navigator,
        analyticsTrackScreen: AnalyticsTrackScreen,
        analyticsPostEvent: AnalyticsPostEventUseCase
    ): WelmeRixPresenter =
        WelmeRixPresenterImpl(searchVideoUnits, subscriber, navigator, analyticsTrackScreen, analyticsPostEvent)

    /**
     * Bound as VideoMapView although the class is VideoCalendarPresenter. It gets the server time
     * use case, which the playback router also receives.
     */
    @Provides
    fun videoCalendarPresenter(
        subscriber: EventSubscriber,
        navigator: Navigator,
        videoFiles: VideoFilesUseCase,
        serverTime: ServerTimeUseCase
    ): VideoMapView = VideoCalendarPresenter(subscriber, navigator, videoFiles, serverTime)

    /**
     * The method name plays no part in the binding: requests for VideoSettingsPresenter get
     * VideoSettingsPresenterImpl. The nine arguments go in the listed order, and two of them
     * handle the camera visibility settings (save, then get).
     */
    @Provides
    fun videoFilesPresenter(
        unitProvider: UnitProvider,
        subscriber: EventSubscriber,
        navigator: Navigator,
        loadUnitLocations: LoadUnitLocationsUseCase,
        getPositionForFiles: GetPositionForFilesUseCase,
        saveVisibilitySettings: SaveVideoFilesVisibilitySettingsUseCase,
        getVisibilitySettings: GetVideoFilesCameraVisibilitySettingsUseCase,
        analyticsPostEvent: AnalyticsPostEventUseCase,
        listenUnitLocation: ListenUnitLocationUseCase
    ): VideoSettingsPresenter = VideoSettingsPresenterImpl(
        unitProvider,
        subscriber,
        navigator,
        loadUnitLocations,
        getPositionForFiles,
        saveVisibilitySettings,
        getVisibilitySettings,
        analyticsPostEvent,
        listenUnitLocation
    )

    /**
     * VideoMapPresenter is bound as the concrete class. It takes the same UnitProvider and
     * GetPositionForFilesUseCase types as the files and playback presenters.
     */
    @Provides
    fun videoMapPresenter(
        unitProvider: UnitProvider,
        dataStore: AppDataStore,
        getPositionForFiles: GetPositionForFilesUseCase,
        subscriber: EventSubscriber
    ): VideoMapPresenter = VideoMapPresenter(unitProvider, dataStore, getPositionForFiles, subscriber)

    /**
     * This is the only presenter here built from a single use case, with no event subscriber.
     */
    @Provides
    fun cameraSettingsPresenter(updateVideoSettings: UpdateVideoSettings): CameraSettingsPresenter =
        VideoSettingsUpdatePresenter(updateVideoSettings)

    /**
     * VideoPlaybackRouter resolves to FenbeFenPresenter, which is built with LoadPlaybackUseCase
     * and with the UnitCardView passed as sessionRepository.
     */
    @Provides
    fun videoPlaybackRouter(
        subscriber: EventSubscriber,
        navigator: Navigator,
        serverTime: ServerTimeUseCase,
        loadPlayback: LoadPlaybackUseCase,
        unitProvider: UnitProvider,
        sessionRepository: UnitCardView,
        analyticsPostEvent: AnalyticsPostEventUseCase
    ): VideoPlaybackRouter = FenbeFenPresenter(
        subscriber,
        navigator,
        serverTime,
        loadPlayback,
        unitProvider,
        sessionRepository,
        analyticsPostEvent
    )

    /**
     * Bound as the concrete VideoPlaybackPresenter. It takes SavePlaybackUseCase, where the router
     * takes LoadPlaybackUseCase.
     */
    @Provides
    fun videoPlaybackPresenter(
        unitProvider: UnitProvider,
        dataStore: AppDataStore,
        subscriber: EventSubscriber,
        getPositionForFiles: GetPositionForFilesUseCase,
        savePlayback: SavePlaybackUseCase,
        analyticsPostEvent: AnalyticsPostEventUseCase
    ): VideoPlaybackPresenter = VideoPlaybackPresenter(
        unitProvider,
        dataStore,
        subscriber,
        getPositionForFiles,
        savePlayback,
        analyticsPostEvent
    )
}
