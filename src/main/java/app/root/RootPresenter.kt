/*
 * Drives the root screen. It turns event-bus messages and background task results into the badges,
 * dialogs and menu entries that RootView shows, and it handles push-token setup and the rating and
 * feedback actions. Badge state lives in pendingEvents: addEvent and removeEvent change it, and
 * refreshEvents works out the messages, notifications and reports indicators from it plus AppState
 * flags. attachView has to run first, since it subscribes to events, checks account expiration and
 * starts message observation; onStart then stamps lastResumeTime and loads the menu. The push flow
 * runs checkPush, then updateToken when no token exists, then checkPush again once a token is
 * stored.
 */
package app.root

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import app.alert.Navigator
import app.alert.ShareIntentHelper
import app.alert.SubscribingPresenter
import appstate.AppState
import app.background.AnalyticsPostEventUseCase
import app.background.AppSettingValueTask
import app.background.AppSettingsHolder
import app.background.GetBooleanSettingTask
import app.background.GetExpirationStatusTask
import app.background.GetSettings
import app.background.ListenEventsUseCase
import app.background.PersistFlagTask
import app.background.ReadSessionSettingTask
import app.background.SendRootedDeviceAnalyticsTask
import app.background.SetAccountExpirationAlertShownDateUseCase
import app.background.SetRateLaterDateUseCase
import app.background.SetSettingFlagTask
import app.background.SetSettingTrueTask
import app.background.SetSurveyLaterDateUseCase
import app.background.TrialExpirationChecker
import app.background.WhatsNewChecker
import app.events.EventSubscriber
import app.events.EventType
import app.expiration.GetLocalExpirationInfoUseCase
import app.expiration.GetWialonLocalExpiredDateUseCase
import app.expiration.LocalExpirationInfo
import app.feedback.FeedbackLogger
import app.feedback.GetFeedbackInfo
import app.common.InstalledApp
import app.flags.AppFlags
import mapconfig.ScopeHolder
import app.menu.GetNavigationMenuItemsUseCase
import app.menu.MenuItemsHelper
import app.messages.GetUserMessagesUseCase
import app.messages.SetMessageReadUseCase
import app.migration.MigrationRunUseCase
import app.push.CheckPushesUseCase
import app.push.GetUnreadNotificationsUseCase
import app.push.PushResult
import app.push.RegisterPushesUseCase
import app.push.UpdateFcmTokenUseCase
import app.push.UpdateHuaweiPushTokenUseCase
import app.push.UpdatePushesUseCase
import app.session.UpdateSessionItemsUseCase
import app.ui.contracts.UnitCardView
import app.failure.Failure
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.common.ApiException
import java.util.LinkedHashSet
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * RootView presenter that also implements RootActions. The subscriber goes only to the
 * SubscribingPresenter base; every other dependency is kept as a property.
 */
@Suppress("NestedBlockDepth", "SpreadOperator", "ComplexMethod")
class RootPresenter @Inject constructor(
    private val context: Context,
    private val listenEvents: ListenEventsUseCase,
    private val isFirstStart: GetBooleanSettingTask,
    private val checkWhatsNew: WhatsNewChecker,
    private val checkRateMeDialog: TrialExpirationChecker,
    private val checkSurveyDialog: AppSettingsHolder,
    private val setRateLaterDate: SetRateLaterDateUseCase,
    private val setAccountExpirationAlertShownDate: SetAccountExpirationAlertShownDateUseCase,
    private val setSurveyLaterDate: SetSurveyLaterDateUseCase,
    private val setNeverShowRateDialog: SetSettingTrueTask,
    private val setNeverShowSurveyDialog: SetSettingFlagTask,
    private val getFeedbackInfo: GetFeedbackInfo,
    private val getLaterCount: AppSettingValueTask,
    private val getSurveyLaterCount: ReadSessionSettingTask,
    private val setIsFirstStart: PersistFlagTask,
    subscriber: EventSubscriber,
    private val checkAccountExpiration: GetExpirationStatusTask,
    private val loadSettings: GetSettings,
    private val getUserMessages: GetUserMessagesUseCase,
    private val appNavigator: Navigator,
    private val intentNavigator: ShareIntentHelper,
    private val setMessageRead: SetMessageReadUseCase,
    private val checkPushes: CheckPushesUseCase,
    private val registerPushes: RegisterPushesUseCase,
    private val updatePushes: UpdatePushesUseCase,
    private val updateFcmToken: UpdateFcmTokenUseCase,
    private val updateHuaweiPushToken: UpdateHuaweiPushTokenUseCase,
    private val getWialonLocalExpiredDate: GetWialonLocalExpiredDateUseCase,
    private val getUnreadNotifications: GetUnreadNotificationsUseCase,
    private val migrateSettingsIfNeeded: MigrationRunUseCase,
    private val getLocalExpirationInfo: GetLocalExpirationInfoUseCase,
    private val analyticsPostEvent: AnalyticsPostEventUseCase,
    private val ifDeviceRootedSendAnalyticsEvent: SendRootedDeviceAnalyticsTask,
    private val getNavigationMenuItems: GetNavigationMenuItemsUseCase,
    private var updateSessionItems: UpdateSessionItemsUseCase,
    private val sessionRepository: UnitCardView,
) :
    SubscribingPresenter<RootView>(subscriber),
    RootActions {

    // Matched against menu item ids in observeMenuItems. ID_ACCOUNTS and ID_ROOT_SUPPORT only keep
    // those items out of the enabled list; the other four each drive one AppState switch.
    companion object {
        private const val ID_ACCOUNTS = 1
        private const val ID_REPORTS = 2
        private const val ID_NOTIFICATIONS = 3
        private const val ID_HARDWARE_ALERTS = 4
        private const val ID_ROOT_SUPPORT = 5
        private const val ID_STATISTICS = 9
    }

    // Set once an unread-message dialog has been shown, so later CMS_MESSAGES_UPDATED passes only
    // refresh the badge. Only CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS clears it again.
    private var cmsMessagesShown: Boolean = false
    // Computed in attachView and consumed once by onStart, which clears it after opening reports.
    private var showWhatsNew: Boolean = false
    // Active badge sources. Because it is a set, adding an event twice has no effect, and removing
    // an absent one still triggers a re-render.
    private val pendingEvents = LinkedHashSet<RootEvent>()
    // Starts at Long.MAX_VALUE, so before onStart stores a real time, currentTimeMillis minus this
    // value is negative and the 10-second check in onViewResumed cannot pass.
    private var lastResumeTime = Long.MAX_VALUE

    @Suppress("LongMethod")
    // Observe unread messages
    private fun observeUnreadMessages() {
        // Failures are ignored. An item counts as unread only when isRead is exactly false, so a
        // null isRead is not unread.
        getUserMessages(false).execute { result ->
            result.fold(
                { },
                { list ->
                    val messages = list.filter { it.isRead == false }
                    // Any unread message adds the CMS_MESSAGES badge, even when cmsMessagesShown
                    // suppresses the dialog.
                    if (messages.isNotEmpty()) {
                        runOnView { view ->
                            addEvent(RootEvent.CMS_MESSAGES)
                            if (cmsMessagesShown.not()) {
                                // Two or more unread messages open the list dialog seeded with the
                                // first one; exactly one is shown on its own.
                                if (messages.size > 1) {
                                    view.showUnreadMessagesDialog(messages.first())
                                } else {
                                    view.showUnreadMessage(messages.first())
                                }
                                cmsMessagesShown = true
                            }
                        }
                    } else {
                        // With no unread messages left the badge source is dropped, though a
                        // pending EXPIRATION still keeps the messages indicator visible in
                        // refreshEvents.
                        runOnView { removeEvent(RootEvent.CMS_MESSAGES) }
                    }
                }
            )
        }
    }

    private fun observeFirstStart() {
        // The survey needs both a first start and AppState.isRulesAllowed().
        isFirstStart.execute { result ->
            result.fold(
                {},
                { isFirst ->
                    if (isFirst && AppState.isRulesAllowed()) {
                        runOnView { view ->
                            view.showSurvey()
                        }
                    }
                    // Runs after every successful read, whatever the value read.
                    setIsFirstStart.execute { }
                }
            )
        }
    }

    private fun observeMessages() {
        // Unlike observeUnreadMessages, this pass only removes the badge; it never adds one or
        // shows a dialog.
        getUserMessages(false).execute { result ->
            result.fold(
                { },
                { list ->
                    val messages = list.filter { it.isRead == false }
                    if (messages.isEmpty()) {
                        runOnView { removeEvent(RootEvent.CMS_MESSAGES) }
                    }
                }
            )
        }
    }

    private fun observeNotificationMessages() {
        // Only adds the NOTIFICATIONS badge. Removal comes solely from the ALL_NOTIFICATIONS_READ
        // event.
        getUnreadNotifications(1).execute { result ->
            result.fold(
                {},
                { messages ->
                    if (messages.isNotEmpty()) {
                        runOnView { addEvent(RootEvent.NOTIFICATIONS) }
                    }
                }
            )
        }
    }

    private fun observeMenuItems() {
        // Runs on every onStart and MENU_UPDATED. Each successful load also starts
        // observeFirstStart, so the first-start check follows each menu load.
        getNavigationMenuItems.execute { result ->
            result.fold(
                {},
                { menuItems ->
                    runOnView { view ->
                        val flattenItems = MenuItemsHelper.flatten(menuItems)

                        // An item counts as disabled when it is unavailable or not enabled, and
                        // its AppState switch is turned off. This pass runs before the enabled
                        // pass, so if the flattened list holds two items with id 2, one disabled
                        // and one enabled, setRouteReady ends up true.
                        val disabledFeatureIds = flattenItems.filter { it.isAvailable.not() || it.isEnabled.not() }
                        disabledFeatureIds.forEach { featureItem ->
                            when (featureItem.id) {
                                ID_REPORTS -> AppState.setRouteReady(false)
                                ID_NOTIFICATIONS -> AppState.setRulesEnabled(false)
                                ID_HARDWARE_ALERTS -> AppState.setVibrationEnabled(false)
                                ID_STATISTICS -> AppState.setAnalyticsEnabled(false)
                            }
                        }

                        // Enabled means both enabled and available, minus ID_ACCOUNTS and
                        // ID_ROOT_SUPPORT. For example, an available, enabled item with id 9 turns
                        // analytics on and appears in the menu, while an enabled id 1 item is left
                        // out.
                        val enabledFeatureIds = MenuItemsHelper.flatten(menuItems).filter { it.isEnabled && it.isAvailable && (it.id != ID_ACCOUNTS) && (it.id != ID_ROOT_SUPPORT) }
                        enabledFeatureIds.forEach { featureItem ->
                            when (featureItem.id) {
                                ID_REPORTS -> AppState.setRouteReady(true)
                                ID_NOTIFICATIONS -> AppState.setRulesEnabled(true)
                                ID_HARDWARE_ALERTS -> AppState.setVibrationEnabled(true)
                                ID_STATISTICS -> AppState.setAnalyticsEnabled(true)
                            }
                        }

                        // The view gets the flattened enabled items, not the nested structure.
                        view.setMenuItems(enabledFeatureIds)
                    }
                    observeFirstStart()
                }
            )
        }
    }

    // Every change re-renders all three indicators, not just the one affected.
    private fun addEvent(event: RootEvent) {
        pendingEvents.add(event)
        refreshEvents()
    }

    private fun removeEvent(event: RootEvent) {
        pendingEvents.remove(event)
        refreshEvents()
    }

    // The messages indicator shows when either CMS_MESSAGES or EXPIRATION is pending.
    // Notifications also need isRulesAllowed, and reports need isRouteAndUnitListReady. The
    // AppState flags are read here, before runOnView, and are only read again on the next add or
    // remove. For example, a pending REPORTS while the route is not ready calls hideReports.
    private fun refreshEvents() {
        val messagesEvent = pendingEvents.contains(RootEvent.CMS_MESSAGES)
        val expirationEvent = pendingEvents.contains(RootEvent.EXPIRATION)
        val notificationEvent = AppState.isRulesAllowed() && pendingEvents.contains(RootEvent.NOTIFICATIONS)
        val reportEvent = pendingEvents.contains(RootEvent.REPORTS) && AppState.isRouteAndUnitListReady()
        runOnView { view ->
            if (!messagesEvent && !expirationEvent) {
                view.hideMessages()
            } else {
                view.showMessages()
            }
            if (notificationEvent) {
                view.showNotifications()
            } else {
                view.hideNotifications()
            }
            if (reportEvent) {
                view.showReports()
            } else {
                view.hideReports()
            }
        }
    }

    private fun scheduleDialogCheck() {
        // keeps re-scheduling itself
        runDelayed { scheduleDialogCheck() }
    }

    private suspend fun fetchHuaweiToken(currentAppName: String, currentAppId: String, currentDevice: String) {
        // The HMS lookups run on Dispatchers.IO, so applyHuaweiToken is called from that context.
        withContext(Dispatchers.IO) {
            try {
                val appID = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
                // The app id comes from the AGConnect config entry. A null or empty token is
                // skipped without calling applyHuaweiToken.
                val token = HmsInstanceId.getInstance(context).getToken(appID, "HCM")
                Log.i("RootController", "get token")
                if (!TextUtils.isEmpty(token)) {
                    applyHuaweiToken(token, currentAppName, currentAppId, currentDevice)
                }
            } catch (e: ApiException) {
                // Only ApiException is caught and logged; other exceptions leave this coroutine.
                Log.e("RootController", "get token failed, $e")
            }
        }
    }

    private fun updateToken(currentAppName: String, currentAppId: String, currentDevice: String) {
        val hasHMS =
            HuaweiApiAvailability.getInstance()
                .isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS
        val hasGMS =
            GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        // Huawei push is used only when HMS is available and Google Play services is not. A device
        // with both reports GMS SUCCESS and takes the Firebase branch.
        if (hasHMS && !hasGMS) {
            // Launched in GlobalScope, so the fetch is not tied to this presenter's lifetime.
            GlobalScope.launch { fetchHuaweiToken(currentAppName, currentAppId, currentDevice) }
        } else {
            val tokenTask = FirebaseMessaging.getInstance().token
            // Only a success listener is registered, so a failed token request produces no
            // callback here.
            tokenTask.addOnSuccessListener { token ->
                if (token != null) {
                    updateFcmToken(token)

                    // Re-runs checkPush now that a token has been stored.
                    checkPush(currentAppName, currentAppId, currentDevice)
                }
            }
        }
    }

    override fun disableRateDialog() {
        // Sets the never-show flag; the result is ignored.
        setNeverShowRateDialog.execute { }
    }

    override fun updatePush(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Executed with no result callback.
        updatePushes(currentAppName, currentAppId, currentDevice)
            .execute()
    }

    override fun attachView(view: RootView) {
        // The base attach must come first, since the subscriptions and view callbacks below depend
        // on the attached view.
        super.attachView(view)

        // performing DB migrations
        migrateSettingsIfNeeded.execute { result ->
            result.fold(
                {},
                {
                    // successful db migration
                }
            )
        }

        // Read once here and acted on in onStart.
        showWhatsNew = checkWhatsNew.shouldShowWhatsNew()

        // Each subscription below maps one bus event to a badge change, a re-observation of
        // messages or a navigation.
        subscribeEvent(EventType.ALL_NOTIFICATIONS_READ) {
            runOnView { removeEvent(RootEvent.NOTIFICATIONS) }
        }
        subscribeEvent(EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED) {
            runOnView { addEvent(RootEvent.NOTIFICATIONS) }
        }
        subscribeEvent(EventType.REPORT_READY) {
            runOnView { addEvent(RootEvent.REPORTS) }
        }
        subscribeEvent(EventType.REPORT_SHOWN) {
            runOnView { removeEvent(RootEvent.REPORTS) }
        }
        subscribeEvent(EventType.CMS_MESSAGES_UPDATED) {
            observeUnreadMessages()
        }
        subscribeEvent(EventType.CMS_MESSAGES_REMOVED) {
            observeMessages()
        }
        subscribeEvent(EventType.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS) {
            // Clearing the flag lets newly arrived unread messages show the dialog again.
            cmsMessagesShown = false
            observeUnreadMessages()
        }
        subscribeEvent(EventType.HIDE_ACCOUNT_EXPIRATION_BADGE) {
            runOnView { removeEvent(RootEvent.EXPIRATION) }
        }
        subscribeEvent(EventType.SHOW_ACCOUNT_EXPIRATION_BADGE) {
            // The badge is added only if the settings load succeeds; the loaded value itself is
            // not used.
            loadSettings.execute { result ->
                result.fold(
                    {},
                    {
                        runOnView { addEvent(RootEvent.EXPIRATION) }
                    }
                )
            }
        }
        subscribeEvent(EventType.SESSION_EXPIRED) {
            runOnView {
                appNavigator.openActiveLogin()
            }
        }
        subscribeEvent(EventType.MENU_UPDATED) {
            runOnView {
                observeMenuItems()
            }
        }
        // The two checks are independent, so one result can add the EXPIRATION badge and also show
        // the popup with daysLeft.
        checkAccountExpiration.setCheckFlag(true).execute { result ->
            result.fold(
                {},
                { info ->
                    runOnView { view ->
                        if (info.shouldShowAlert) {
                            addEvent(RootEvent.EXPIRATION)
                        }

                        if (info.shouldShowPopupAlert) {
                            view.showExpirationPopup(info.daysLeft)
                        }
                    }
                }
            )
        }

        // Passes the device model; the analytics result is ignored.
        ifDeviceRootedSendAnalyticsEvent.setDeviceModel(Build.MODEL).execute { }
        observeUnreadMessages()
        observeNotificationMessages()
        // Starts the self-repeating delayed chain.
        scheduleDialogCheck()
    }

    @Suppress("ComplexMethod")
    override fun onViewResumed() {
        // The view refreshes only when the trial has expired and more than 10 seconds have passed
        // since onStart. For example, onStart at t and a resume at t+12000 refreshes and returns,
        // while a resume at t+5000 falls through.
        if (checkRateMeDialog.isTrialExpired() && System.currentTimeMillis() - lastResumeTime > 10_000L) {
            runOnView { view ->
                view.refreshView()
            }

            return
        }
        Locale.getDefault().language
        InstalledApp.getApps(context).isEmpty()
    }

    override fun markNotificationRead(messageId: Int) {
        // On success, unread messages are re-read so the badge and dialog state follow.
        setMessageRead(messageId)
            .execute { result ->
                result.fold(
                    {},
                    { observeUnreadMessages() }
                )
            }
    }

    // Public because fetchHuaweiToken reaches it from the IO coroutine. It stores the token, then
    // re-runs checkPush.
    fun applyHuaweiToken(token: String?, currentAppName: String, currentAppId: String, currentDevice: String) {
        updateHuaweiPushToken(token)

        checkPush(currentAppName, currentAppId, currentDevice)
    }

    override fun startListeningEvents() {
        // Uses the single-argument form; startPolling and onPollingResume also pass 240_000L.
        listenEvents(true).execute()
    }

    override fun onThemeChanged(theme: String) {
        analyticsPostEvent(AnalyticsEvent("theme", "theme_param", theme)).execute { }
    }

    override fun shareText(text: String) {
        // Feedback is sent only when InstalledApp.getApps returns something, but the rate dialog
        // is disabled in every case.
        if (InstalledApp.getApps(context).isNotEmpty()) {
            getFeedbackInfo.execute { result ->
                result.fold(
                    {},
                    { feedbackInfo ->
                        FeedbackLogger.sendFeedback(feedbackInfo, text)
                    }
                )
            }
        }
        setNeverShowRateDialog.execute { }
    }

    override fun startPolling() {
        listenEvents(true, 240_000L).execute()
    }

    override fun setAccountExpirationAlertShown() {
        setAccountExpirationAlertShownDate.execute()
    }

    override fun onRateLater() {
        setRateLaterDate.execute { }
        // The label includes the count only above 1. A count of 3 yields "later(3)", and 0 or 1
        // yields "later". The date write and the count read are started separately.
        getLaterCount.execute { result ->
            result.fold(
                {},
                { count: Int ->
                    val laterCount = if (count > 1) "($count)" else ""
                    analyticsPostEvent(AnalyticsEvent("Rate", "Like", "later$laterCount")).execute { }
                }
            )
        }
    }

    override fun onRateLiked() {
        analyticsPostEvent(AnalyticsEvent("Rate", "Like", "yes")).execute { }
        // A like opens the store rating and permanently disables the rate dialog.
        runOnView { view -> view.showStoreRating() }
        setNeverShowRateDialog.execute { }
    }

    override fun onRateDisliked() {
        analyticsPostEvent(AnalyticsEvent("Rate", "Like", "no")).execute { }
        // A dislike opens the feedback dialog but leaves the rate dialog enabled.
        runOnView { view -> view.showFeedbackDialog() }
    }

    override fun dismissReports() {
        // Calls removeEvent directly rather than inside runOnView.
        removeEvent(RootEvent.REPORTS)
    }

    override fun onStart() {
        // Stamped before anything else, so onViewResumed measures from the latest start.
        lastResumeTime = System.currentTimeMillis()
        if (AppFlags.isFeatureEnabled()) {
            getWialonLocalExpiredDate.execute { result ->
                result.fold(
                    {},
                    { pair: Pair<Boolean, String> ->
                        if (pair.first) {
                            appNavigator.showLoginScreen()
                        } else {
                            runOnView { view -> view.showExpirationDate(pair.second) }
                        }
                    }
                )
            }
        }
        // A one-shot action: reports open on the first start after attachView found What's New
        // pending.
        if (showWhatsNew) {
            appNavigator.openReports()
            showWhatsNew = false
        }
        observeMenuItems()
    }

    override fun checkPush(currentAppName: String, currentAppId: String, currentDevice: String) {
        // A Failure.NoToken starts token acquisition, and every other failure is ignored. On
        // success, Error shows a push error, Ok does nothing and Register starts registration.
        checkPushes(currentAppName, currentAppId, currentDevice).execute { result ->
            result.fold(
                { error ->
                    when (error) {
                        is Failure.NoToken -> updateToken(currentAppName, currentAppId, currentDevice)
                        else -> {}
                    }
                },
                { value ->
                    runOnView { view ->
                        when (value) {
                            is PushResult.Error -> view.showPushError()
                            is PushResult.Ok -> {}
                            is PushResult.Register -> registerPush(currentAppName, currentAppId, currentDevice)
                        }
                    }
                }
            )
        }
    }

    override fun onPollingResume() {
        super.onPollingResume()
        // Same call and arguments as startPolling, run after the base resume handling.
        listenEvents(true, 240_000L).execute()
    }

    override fun onLocalAlert(message: String) {
        // The feedback log is sent only when the info text is non-empty and getApps is non-empty.
        // The analytics post and navigation below run right away, without waiting for this result.
        getLocalExpirationInfo.execute { result ->
            result.fold(
                {},
                { info: LocalExpirationInfo ->
                    if (info.text.isNotEmpty()) {
                        val apps = InstalledApp.getApps(context)
                        if (apps.isNotEmpty()) {
                            val server_name = ScopeHolder.getServerName().replace("http://", "").replace("https://", "")
                            FeedbackLogger.sendFeedbackLog(
                                server_name,
                                info,
                                AppFlags.getApplicationId(),
                                AppFlags.getDeviceToken(),
                                true
                            )
                        }
                    }
                }
            )
        }
        analyticsPostEvent(AnalyticsEvent("Local_alert", "server_name", ScopeHolder.getServerName())).execute { }
        appNavigator.showLocalExpiration(message)
    }

    override fun markCmsMessageRead(messageId: Int) {
        // Unlike markNotificationRead, success navigates to the main screen instead of re-reading
        // messages.
        setMessageRead(messageId)
            .execute { result ->
                result.fold(
                    { },
                    {
                        runOnView { appNavigator.openMain() }
                    }
                )
            }
    }

    override fun registerPush(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Executed with no result callback; reached from checkPush on a Register result.
        registerPushes(currentAppName, currentAppId, currentDevice)
            .execute()
    }
}
