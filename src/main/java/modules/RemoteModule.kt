/*
 * Binds data-layer interfaces to the remote classes that implement them, so code asking for an
 * interface gets the server-backed class. Several interfaces share one implementation class:
 * RemoteClient, RemoteAccount, RemoteItems, RemoteAccountInfo, RemoteGis and RemoteVideo each
 * stand behind more than one. @Binds only aliases a type, so whether those interfaces share one
 * instance depends on how the implementation class is scoped.
 */
package modules

import app.account.AccountApi
import app.data.ItemsRemote
import app.events.ServerEventsSource
import app.expiration.LocalExpirationRepository
import app.messages.UserMessagesRepository
import app.push.PushRepository
import app.remote.RemoteAccount
import app.remote.RemoteAccountInfo
import app.remote.RemoteClient
import app.remote.RemoteCommands
import app.remote.RemoteGeoFences
import app.remote.RemoteGis
import app.remote.RemoteItems
import app.remote.RemotePush
import app.remote.RemoteReports
import app.remote.RemoteTracks
import app.remote.RemoteVideo
import app.ui.contracts.BatchRepository
import app.ui.contracts.CommandRepository
import app.ui.contracts.EventsRepository
import app.ui.contracts.ExpirationInfoRepository
import app.ui.contracts.GeoFenceRepository
import app.ui.contracts.ReportsRepository
import app.ui.contracts.SessionFlagsRepository
import app.ui.contracts.VideoFilesView2
import app.video.VideoRepository
import bn.BatchApi
import dagger.Binds
import dagger.Module
import dn.EventsApi
import ef.GisRemote
import passwordchange.PasswordApi
import repository.GisRepository
import se.UrlHelper
import tracks.TracksRemote

/**
 * The remote client to the tracking server (package app.remote) behind the data interfaces.
 */
@Module
abstract class RemoteModule {
    /**
     * BatchApi, EventsApi and UrlHelper all resolve to RemoteClient. These are the three that
     * HistoryDataLoader in ReportsModule is built from.
     */
    @Binds abstract fun batchApi(client: RemoteClient): BatchApi
    @Binds abstract fun eventsApi(client: RemoteClient): EventsApi
    @Binds abstract fun urlHelper(client: RemoteClient): UrlHelper
    @Binds abstract fun accountApi(remote: RemoteAccount): AccountApi
    @Binds abstract fun passwordApi(remote: RemoteAccount): PasswordApi
    /**
     * RemoteItems stands behind item data, batch calls and the server event source.
     */
    @Binds abstract fun itemsRemote(remote: RemoteItems): ItemsRemote
    @Binds abstract fun batchRepository(remote: RemoteItems): BatchRepository
    @Binds abstract fun serverEventsSource(remote: RemoteItems): ServerEventsSource
    /**
     * Six interfaces resolve to RemoteAccountInfo, including the navigation menu source, which is
     * written fully qualified.
     */
    @Binds abstract fun expirationInfoRepository(remote: RemoteAccountInfo): ExpirationInfoRepository
    @Binds abstract fun localExpirationRepository(remote: RemoteAccountInfo): LocalExpirationRepository
    @Binds abstract fun userMessagesRepository(remote: RemoteAccountInfo): UserMessagesRepository
    @Binds abstract fun eventsRepository(remote: RemoteAccountInfo): EventsRepository
    @Binds abstract fun sessionFlagsRepository(remote: RemoteAccountInfo): SessionFlagsRepository
    @Binds abstract fun navigationMenuSource(remote: RemoteAccountInfo): app.menu.NavigationMenuSource
    /**
     * GIS calls reach RemoteGis both as GisRemote, which TracksInteractor takes, and as
     * GisRepository.
     */
    @Binds abstract fun gisRemote(remote: RemoteGis): GisRemote
    @Binds abstract fun gisRepository(remote: RemoteGis): GisRepository
    @Binds abstract fun commandRepository(remote: RemoteCommands): CommandRepository
    @Binds abstract fun tracksRemote(remote: RemoteTracks): TracksRemote
    @Binds abstract fun reportsRepository(remote: RemoteReports): ReportsRepository
    @Binds abstract fun geoFenceRepository(remote: RemoteGeoFences): GeoFenceRepository
    /**
     * RemoteVideo implements both video interfaces.
     */
    @Binds abstract fun videoRepository(remote: RemoteVideo): VideoRepository
    @Binds abstract fun videoFiles(remote: RemoteVideo): VideoFilesView2
    @Binds abstract fun pushRepository(remote: RemotePush): PushRepository
}
