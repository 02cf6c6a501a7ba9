/*
 * Binds the history repository and the in-memory track cache to their implementations. It also
 * builds the history loader and the track interactor from server interfaces.
 */
package modules

import app.data.AppDataStore
import app.ui.contracts.TrackView
import bn.BatchApi
import dn.EventsApi
import dagger.Binds
import dagger.Module
import dagger.Provides
import ef.GisRemote
import ff.HistoryDataSource
import history.HistoryDataLoader
import history.HistoryRepository
import history.HistoryRepositoryImpl
import se.UrlHelper
import tracks.TracksInteractor
import tracks.TracksLocal
import tracks.TracksMemoryCache
import tracks.TracksRemote

/**
 * Bindings of the reports, commands, history and tracks area. The server calls (BatchApi,
 * EventsApi, UrlHelper, TracksRemote, GisRemote, ReportsRepository, CommandRepository) come from
 * the remote client.
 */
@Module
abstract class ReportsModule {

    @Binds
    abstract fun historyRepository(repository: HistoryRepositoryImpl): HistoryRepository

    @Binds
    abstract fun tracksLocal(cache: TracksMemoryCache): TracksLocal

    companion object {
        @Provides
        fun historyDataSource(batchApi: BatchApi, eventsApi: EventsApi, urlHelper: UrlHelper): HistoryDataSource =
            HistoryDataLoader(batchApi, eventsApi, urlHelper)

        /**
         * The TracksLocal argument resolves through the binding above to TracksMemoryCache.
         */
        @Provides
        fun trackView(
            tracksRemote: TracksRemote,
            tracksLocal: TracksLocal,
            gisRemote: GisRemote,
            sessionLocal: AppDataStore
        ): TrackView = TracksInteractor(tracksRemote, tracksLocal, gisRemote, sessionLocal)
    }
}
