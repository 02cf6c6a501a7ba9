/*
 * Drives screen changes through two Conductor routers handed in by setRouters. The main router
 * carries every screen except the local-expiration message, which alone goes to lceRouter. Most
 * methods wrap a new controller in a RouterTransaction with horizontal handlers and push it. The
 * login, authorization and root methods instead replace the whole stack with setRoot. The root
 * page is tagged "RootController", and several methods find it by that tag, pop everything above
 * it and ask it to open a page. setupTransitions installs a listener that switches dark mode and
 * screen blocking on StatusView controllers, reading and resetting the shared interactive flag.
 */
package app.alert

import android.view.ViewGroup
import app.geofence.DescriptionFragment
import app.geofence.GeoFenceEditController
import app.geofence.TimePickerDialog
import app.geofence.ui.GeoFenceGroup as GeoFenceEventDetails
import app.geofence.ui.GeoFenceEventDetailsController
import app.geofences.view.NotificationTemplate
import app.commands.CommandSendFragment
import authorization.AuthorizationController as LoginController
import app.messages.MessagesController
import app.presentation.geofence.GeoFenceZonesFragment
import app.reports.PdfViewerFragment
import app.reports.ReportSettings
import app.root.RootController
import app.video.UnitSettingsController
import app.videofiles.VideoFilesFragment
import app.videofiles.VideoFilesFullScreenController
import app.videosettings.VideoSettingsFragment
import app.videosettings.VideoSettingsPresentation
import com.jalberix.wialon.domain.entities.FenbeFenDomain
import loginmode.LoginMode
import loginmodeview.LoginModeController
import authorization.AuthorizationController
import geofences.GeoFencesBaseFragment as NotificationBase
import unitsbatch.UnitsBatchController
import java.util.Calendar
import model.GeoFence2
import model.Unit
import model.VideoFilesModel
import com.bluelinelabs.conductor.Controller as BaseController
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router as MapControllerBuilder
import com.bluelinelabs.conductor.RouterTransaction as MapProvider
import analytics.Analytics
import analytics.AnalyticsController
import mapcamera.CameraPosition2
import dashboard.UnitStatus
import modal.ModalController
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler as Transition
import unitnotification.UnitNotificationController
import geofencenotification.GeofenceNotificationController
import onboarding2.UnitDetailsOnboardingController
import notificationtemplate.NotificationTemplateController
import utils.ViewUtils
import fullscreen.FullScreenController
import streaming.StreamingController
import streaming.StreamingDialogController
import fenbefen.CameraSelectDialogFragment
import fenbefen.DateTimeDialogFragment
import fenbefen.DateTimePickerDialogFragment
import fenbefen.PlaybackTimelineFragment
import fenbefen.VideoPlaybackFragment
import unitmenu.UnitMenuController
import geofenceunits.GeoFenceUnitsController
import unitedit.UnitEditController
import reportslist.ReportsController
import loginscreen.LoginScreenController

class Navigator {
    /**
     * Read by the change listener when leaving a RootController: false makes that single change
     * skip the screen block, after which the listener sets it back to true.
     */
    var interactive = true
    /**
     * Main router that every method except showLocalExpiration works on; it is lateinit, so
     * touching it before setRouters throws UninitializedPropertyAccessException.
     */
    private lateinit var router: MapControllerBuilder
    /**
     * Separate router with its own backstack, used only by showLocalExpiration.
     */
    private lateinit var lceRouter: MapControllerBuilder

    /**
     * HorizontalChangeHandler's flag is removesFromViewOnPush: with true on push, the screen
     * underneath is detached once the slide ends. On pop the leaving view is removed either way,
     * so the pop handler's false only picks the slide direction setup.
     */
    fun sendUnitCommand(unitId: LongArray, commandName: String) {
        router.pushController(
            MapProvider
                .with(CommandSendFragment(unitId, commandName))
                .pushChangeHandler(Transition(true))
                .popChangeHandler(Transition(false))
        )
    }

    /**
     * A null description is passed on as an empty string, the third constructor argument is always
     * null, and isTemporary is false for callers that omit it.
     */
    fun pushNotificationEntry(
        name: String,
        description: String?,
        isNew: Boolean,
        unitId: Long,
        eventTime: Long,
        isEditable: Boolean,
        isTemporary: Boolean = false
    ) {

        router.pushController(
            MapProvider.with(
                DescriptionFragment(name, description ?: "", null, isNew, unitId, eventTime, isEditable, isTemporary)
            ).popChangeHandler(Transition(false))
                .pushChangeHandler(Transition(true))
        )
    }

    /**
     * Pushes a new MessagesController on top of the current stack rather than resetting it, so
     * back returns to the previous screen.
     */
    fun openMain() {
        router.pushController(
            MapProvider
                .with(MessagesController())
                .pushChangeHandler(Transition(true))
                .popChangeHandler(Transition(false))
        )
    }

    /**
     * Shows the message at most once. While a controller tagged "LocalExpirationAlertController"
     * is still in lceRouter's backstack the push is skipped, so three calls in a row leave one
     * message. No change handlers are set, so the router's defaults apply.
     */
    fun showLocalExpiration(message: String) {
        if (lceRouter.getControllerWithTag("LocalExpirationAlertController") == null) {
            lceRouter.pushController(MapProvider.with(MessageFragment(message))
                .tag("LocalExpirationAlertController"))
        }
    }

    /**
     * Builds the unit notification screen from the unit name, notification name, text, optional
     * template name and icon URL.
     */
    fun showUnitNotification(
        unitId: Long,
        unitName: String,
        notificationName: String,
        text: String,
        templateName: String?,
        iconUrl: String
    ) {
        router.pushController(
            MapProvider.with(
                UnitNotificationController(
                    unitName,
                    notificationName,
                    text,
                    templateName,
                    iconUrl
                )
            )
                .pushChangeHandler(Transition(true))
                .popChangeHandler(Transition(false))
        )
    }

    /**
     * Forwards unitId and the coordinates along with the texts to the geofence notification
     * screen.
     */
    fun showGeofenceNotification(
        unitId: Long,
        unitName: String,
        lat: Double,
        lon: Double,
        notificationName: String,
        text: String,
        templateName: String?,
        iconUrl: String
    ) {
        router.pushController(
            MapProvider
                .with(
                    GeofenceNotificationController(
                        unitId,
                        unitName,
                        lat,
                        lon,
                        notificationName,
                        text,
                        templateName,
                        iconUrl
                    )
                )
                .pushChangeHandler(Transition(true))
                .popChangeHandler(Transition(false))
        )
    }

    /**
     * Opens playback of one camera channel of a unit, handing the domain data and camera name to
     * VideoPlaybackFragment.
     */
    fun openFenbeFen(
        fenbeFenDomain: FenbeFenDomain,
        unitId: Long,
        channel: Int,
        cameraName: String
    ) {
        router.pushController(
            MapProvider.with(
                VideoPlaybackFragment(
                    fenbeFenDomain,
                    unitId,
                    channel,
                    cameraName
                )
            )
                .popChangeHandler(Transition(false))
                .pushChangeHandler(Transition(true))
        )
    }

    /**
     * Unwinds the main backstack to its bottom entry and asks the root page to open page 2 with
     * the report settings.
     */
    fun showReportSettings(reportSettings: ReportSettings) {
        // The root is fetched by tag before popping. The tag exists only after openRootScreen; if
        // it is missing, stub is null and the cast below throws.
        var stub = router.getControllerWithTag("RootController")
        // The range is evaluated once, so size-1 controllers are popped and the bottom one stays.
        // With 4 entries, 3 are popped; with 1 or 0 entries the range is empty and nothing is
        // popped.
        for (i in 1 until router.backstack.size) {
            router.popCurrentController()
        }

        (stub as RootController).openPage(2, reportSettings)
    }

    /**
     * Pushes the PDF viewer for the given file path.
     */
    fun openFile(filePath: String) {
        router.pushController(
            MapProvider.with(
                PdfViewerFragment(filePath)
            ).popChangeHandler(Transition(false))
                .pushChangeHandler(Transition(true))
        )
    }

    /**
     * Same unwinding as showReportSettings, then opens page 2 with the id list; null ids are
     * passed through as given.
     */
    fun openItemList(itemIds: List<Long?>) {
        var stub = router.getControllerWithTag("RootController")
        // As above: pops everything but the bottom controller, counting from the size taken before
        // the first pop.
        for (i in 1 until router.backstack.size) {
            router.popCurrentController()
        }
        (stub as RootController).openPage(2, itemIds)
    }

    /**
     * url may be null. The StoppedListener is passed straight to StreamingController together with
     * the playing state.
     */
    fun openStreaming(
        url: String?,
        unitId: Long,
        channelId: Int,
        cameraName: String,
        isPlaying: Boolean,
        stoppedListenerStreaming: StreamingController.StoppedListener
    ) {
        router.pushController(
            MapProvider.with(
                StreamingController(
                    url,
                    unitId,
                    channelId,
                    cameraName,
                    isPlaying,
                    stoppedListenerStreaming
                )
            )
                .popChangeHandler(Transition(false))
                .pushChangeHandler(Transition(true))
        )
    }

    /**
     * Unwinds to the bottom controller like showReportSettings, then opens page 9 on the root with
     * the unit.
     */
    fun openUnitDetails(unit: Unit) {
        var stub = router.getControllerWithTag("RootController")
        // Pops size-1 controllers, leaving only the bottom entry, which must be the tagged root
        // for the cast below.
        for (i in 1 until router.backstack.size) {
            router.popCurrentController()
        }
        (stub as RootController).openPage(9, unit)
    }

    /**
     * Pushes UnitDetailsOnboardingController with the usual horizontal slide.
     */
    fun openInfo() {
        router.pushController(MapProvider.with(
            UnitDetailsOnboardingController()
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    /**
     * Tagged "UnitEditController" so the pushed screen can later be found with
     * getControllerWithTag.
     */
    fun openUnitEdit(unit: Unit) {
        router.pushController(MapProvider.with(
            UnitEditController(unit)
        ).tag("UnitEditController")
            .popChangeHandler(Transition(false))
            .pushChangeHandler(Transition(true)))
    }

    fun openUnitSettings(unitId: Long, unitName: String, isOnline: Boolean, unit: Unit?) {
        // Hides the soft keyboard of the router's activity before the push, so it is closed when
        // the settings screen appears.
        ViewUtils.hideKeyboard(router.activity)

        router.pushController(MapProvider.with(
            UnitSettingsController(unitId, unitName, unit)
        ).pushChangeHandler(Transition(true)).popChangeHandler(Transition(false)))
    }

    fun openSettings(unitId: Long, settings: VideoSettingsPresentation) {
        ViewUtils.hideKeyboard(router.activity)

        // Both handlers are created with false, so on push the settings view slides over the
        // previous screen without detaching it.
        router.pushController(MapProvider.with(
            VideoSettingsFragment(unitId, settings)
        ).pushChangeHandler(Transition(false)).popChangeHandler(Transition(false)))
    }

    /**
     * The file, unit, online state, channel and start flag are forwarded unchanged to the
     * full-screen player.
     */
    fun openVideoFullScreen(file: VideoFilesModel, unit: Unit, isOnline: Boolean, channel: Int, start: Boolean) {
        router.pushController(MapProvider.with(
            VideoFilesFullScreenController(file, unit, isOnline, channel, start)
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    /**
     * Pushes the video file list with its title text and the files to show.
     */
    fun openVideoList(unitModel: Unit, titleTime: String, videoFiles: List<VideoFilesModel>) {
        router.pushController(MapProvider.with(
            VideoFilesFragment(unitModel, titleTime, videoFiles)
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    /**
     * Pushes a new reports list screen on top of the current stack.
     */
    fun openReports() {
        router.pushController(MapProvider.with(
            ReportsController()
        ).pushChangeHandler(Transition(true)).popChangeHandler(Transition(false)))
    }

    /**
     * Gives the main router a root if it has none, so a root it already holds is kept, and then
     * installs the change listener.
     */
    fun setupTransitions() {
        if (!router.hasRootController()) {
            router.setRoot(MapProvider.with(
                AuthorizationController()
            ))
        }

        // Each call adds another listener. It runs at the start of every change on the main router
        // and never on lceRouter.
        router.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(
                to: BaseController?,
                from: BaseController?,
                isPush: Boolean,
                container: ViewGroup,
                handler: ControllerChangeHandler
            ) {
                // Leaving a StatusView turns its dark mode on and entering one turns it off. This
                // happens before the early returns below, so it also applies when a dialog is
                // pushed.
                val isFromStatusView = from is StatusView
                if (isFromStatusView)
                    (from as StatusView).setDarkModeEnabled(true)

                val isToStatusView = to is StatusView
                if (isToStatusView) {
                    (to as StatusView).setDarkModeEnabled(false)
                }

                // Block-screen handling runs only when the outgoing controller is a StatusView.
                if (isFromStatusView) {
                    // Modal, streaming dialog and camera selection targets return here, leaving
                    // the block state of both controllers as it was.
                    if (to is ModalController) return

                    if (to is StreamingDialogController) return

                    if (to is CameraSelectDialogFragment<*>) return

                    // A FullScreenController target always blocks the screen being left.
                    if (to is FullScreenController) {
                        (from as StatusView).setBlockScreenEnabled(true)
                    } else {
                        // Leaving the root page blocks it only when interactive is true. For
                        // example, interactive=false gives setBlockScreenEnabled(false), then
                        // interactive becomes true again for the next change.
                        if (from is RootController) {
                            (from as StatusView).setBlockScreenEnabled(interactive)
                            if (!interactive)
                                interactive = true
                        } else {
                            (from as StatusView).setBlockScreenEnabled(true)
                        }
                    }

                    // The incoming StatusView is unblocked only on this path: when the outgoing
                    // controller was also a StatusView and no early return applied.
                    if (isToStatusView) {
                        (to as StatusView).setBlockScreenEnabled(false)
                    }
                }
            }

            // Nothing happens on completion; all state is set when the change starts.
            override fun onChangeCompleted(
                from: BaseController?,
                to: BaseController?,
                isPush: Boolean,
                container: ViewGroup,
                handler: ControllerChangeHandler
            ) {

            }
        })
    }

    fun showLoginScreen(state: Boolean = false) {
        // Hides the keyboard, then pushes the login screen with the given state flag, false by
        // default.
        ViewUtils.hideKeyboard(router.activity)
        router.pushController(MapProvider.with(
            LoginScreenController(state)
        ).pushChangeHandler(Transition(true)).popChangeHandler(Transition(false)))
    }

    fun openAnalytics(analytics: Analytics) {
        // Hides the keyboard before pushing the analytics screen for the given data.
        ViewUtils.hideKeyboard(router.activity)
        router.pushController(MapProvider.with(
            AnalyticsController(analytics)
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    /**
     * Opens the template screen, always passing true as the controller's first argument.
     */
    fun openNotificationTemplate(notificationTemplate: NotificationTemplate) {
        router.pushController(MapProvider.with(
            NotificationTemplateController(true, notificationTemplate)
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    fun openNotificationEditor(notification: NotificationBase<*, *, *>?, geofence: GeoFence2?, cameraPosition: CameraPosition2? = null,
                               isNew: Boolean = false, adminAccess: Boolean = false, isDescription: Boolean = false,
                               isNotification: Boolean = false) {
        // The controller takes isNew and adminAccess before cameraPosition, so the arguments are
        // reordered here. Every parameter except notification and geofence has a default.
        router.pushController(MapProvider.with(
            GeoFenceEditController(notification, geofence, isNew, adminAccess, cameraPosition, isDescription, isNotification)
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    /**
     * The type bound makes the compiler reject a listener that is not also a Conductor Controller.
     */
    fun <T> openTimeDialog(hours: Int, minutes: Int, listener: T) where T : BaseController, T : TimePickerDialog.Listener {
        router.pushController(MapProvider.with(
            TimePickerDialog(hours, minutes, listener)
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    fun openEventDetails(notification: NotificationBase<*, *, *>?, geoFenceEventDetails: GeoFenceEventDetails?, mapCenter: CameraPosition2?, adminAccess: Boolean) {
        // mapCenter goes last in the controller's arguments, after adminAccess.
        router.pushController(MapProvider.with(
            GeoFenceEventDetailsController(notification, geoFenceEventDetails, adminAccess, mapCenter)
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    fun openListIfNeeded(transition: Boolean = false) {
        if (router.backstack.isNotEmpty()) {
            // The backstack is ordered from root to top, so last() is the visible controller. Any
            // mode counts: an ACTIVE_LOGIN screen on top also makes this call do nothing.
            if (router.backstack.last().controller is LoginModeController)
                return
        }
        // setRoot discards the whole backstack, including a tagged RootController, so later
        // lookups by that tag find nothing.
        router.setRoot(
            MapProvider.with(
                LoginModeController(LoginMode.LIST)
            )
        )
    }

    /**
     * Replaces the stack with the active-login mode every time, unlike openListIfNeeded, which
     * checks the top first.
     */
    fun openActiveLogin() {
        router.setRoot(
            MapProvider.with(
                LoginModeController(LoginMode.ACTIVE_LOGIN)
            )
        )
    }

    fun showGeofenceUnits(geoFence: GeoFence2, units: List<Unit>) {
        // Both handlers use false, so the previous screen stays attached beneath the units list.
        router.pushController(MapProvider.with(
            GeoFenceUnitsController(geoFence, units)
        ).pushChangeHandler(Transition(false)).popChangeHandler(Transition(false)))
    }

    fun showItemsList(items: List<Pair<GeoFence2, List<Unit>>>) {
        // Pushes the zone list with its units; the screen beneath stays attached because both
        // handlers use false.
        router.pushController(MapProvider.with(
            GeoFenceZonesFragment(items)
        ).pushChangeHandler(Transition(false)).popChangeHandler(Transition(false)))
    }

    fun showUnits(status: UnitStatus?, units: List<Unit>) {
        // Pushes the unit menu for an optional status; the previous view stays attached beneath
        // it.
        router.pushController(MapProvider.with(
            UnitMenuController(status, units)
        ).pushChangeHandler(Transition(false)).popChangeHandler(Transition(false)))
    }

    fun openLoginMode(active: Boolean) {
        // Pushes rather than replaces, with no change handlers, so the router's default change
        // applies and the earlier screens stay in the backstack.
        router.pushController(
            MapProvider.with(
                LoginModeController(if (active) LoginMode.ACTIVE_LOGIN else LoginMode.LIST)
            )
        )
    }

    fun openRootScreen(transition: Boolean = false) {
        // Sets the tag that showReportSettings, openItemList and openUnitDetails look up.
        // Replacing the root any other way leaves their cast with nothing to find.
        router.setRoot(MapProvider.with(
            RootController()
        ).tag("RootController"))
    }

    fun openAccount(transition: Boolean) {
        // Replaces the stack with a LoginController, an alias of AuthorizationController, built
        // without a hash.
        router.setRoot(
            MapProvider.with(
                LoginController()
            )
        )
    }

    fun openAuthorization(authHash: String) {
        // Replaces the whole stack with an authorization screen built from the given hash.
        router.setRoot(MapProvider.with(
            AuthorizationController(authHash)
        ))
    }

    /**
     * Must run before any other method, since both routers are lateinit.
     */
    fun setRouters(router: MapControllerBuilder, lceRouter: MapControllerBuilder) {
        this.router = router
        this.lceRouter = lceRouter
    }

    fun clearBackStack() {
        // Only hides the soft keyboard; the backstack itself is left unchanged.
        ViewUtils.hideKeyboard(router.activity)
    }

    fun openVideoPlayer(videoSettings: VideoSettingsPresentation, selectedChannel: Int, playbackController: PlaybackTimelineFragment) {
        // The change listener returns early for CameraSelectDialogFragment, so pushing it neither
        // blocks the screen beneath nor changes its block state.
        router.pushController(MapProvider.with(
            CameraSelectDialogFragment(selectedChannel, videoSettings, playbackController)
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    fun openTimeline(dateAndTime: Calendar, time: Long?, playbackController: PlaybackTimelineFragment) {
        // Pushes the date-time dialog with the calendar, an optional time and the playback
        // fragment it works with.
        router.pushController(MapProvider.with(
            DateTimeDialogFragment(dateAndTime, time, playbackController)
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    fun openVideoTimeRange(dateAndTime: Calendar, isFullTimeline: Boolean, min: Long?, max: Long?, playbackController: PlaybackTimelineFragment) {
        // min and max may be null; they are passed to the picker as given, along with the
        // full-timeline flag.
        router.pushController(MapProvider.with(
            DateTimePickerDialogFragment(dateAndTime, isFullTimeline, min, max, playbackController)
        ).popChangeHandler(Transition(false)).pushChangeHandler(Transition(true)))
    }

    fun openUnitsBatch(unitsIds: LongArray) {
        // Pushes the batch screen for the given unit ids with the usual horizontal slide.
        router.pushController(MapProvider.with(
            UnitsBatchController(unitsIds)
        ).pushChangeHandler(Transition(true)).popChangeHandler(Transition(false)))
    }

}
