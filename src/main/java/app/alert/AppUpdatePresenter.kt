/*
 * Drives the app-update prompt and the screen's settings-based modes for a MainView. Settings are
 * loaded on onStart and again on every SETTINGS_UPDATE event while a view is attached; the loaded
 * blockScreenMode and darkMode are cached in fields and sent to the view through setRange.
 * showLoading and hideKeyboard read the cached blockScreenMode, so they act only after settings
 * say it is 0, or before any load. selectTab decides whether to show the update step, setMode
 * records a skipped version, and onRetry and setMode also post analytics events.
 */
package app.alert

import app.events.EventType as AppEvent
import app.events.EventObservable
import app.events.EventSubscriber
import app.background.AnalyticsPostEventUseCase
import app.background.AppSettingsWriter
import app.background.GetSettings
import app.background.ShouldShowAppUpdateDialog
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

class AppUpdatePresenter(
    private val eventObservable: EventObservable,
    private val subscriber: EventSubscriber,
    private val loadSettings: GetSettings,
    private val shouldShowAppUpdateDialog: ShouldShowAppUpdateDialog,
    private val saveVersionCodeToSkip: AppSettingsWriter,
    private val analyticsPostEvent: AnalyticsPostEventUseCase
) : MvpBasePresenter<MainView>(), MainPresenter {

    /**
     * attachView subscribes only while this is empty; detachView unsubscribes and clears the id.
     */
    private var settingsSubscription = ""

    /**
     * Last dark mode sent to the view; starting at -1 means the first loaded value is forwarded
     * unless it is itself -1.
     */
    private var darkMode = -1
    /**
     * Stays 0 until settings load, so showLoading and hideKeyboard reach the view before the first
     * load completes.
     */
    private var blockScreenMode = 0

    override fun attachView(view: MainView) {
        super.attachView(view)

        if (settingsSubscription.isEmpty()) {
            // The returned id is kept so detachView can unsubscribe it, and the emptiness check
            // stops a repeated attachView from subscribing twice.
            settingsSubscription = subscriber.subscribe(AppEvent.SETTINGS_UPDATE) {
                observeSettings()
            }
        }
    }

    override fun onStart() {
        observeSettings()
    }

    override fun detachView() {
        super.detachView()
        subscriber.unsubscribe(settingsSubscription)
        settingsSubscription = ""
    }

    private fun observeSettings() {
        loadSettings.execute { result ->
            result.fold({
            }, { settings ->
                blockScreenMode = settings.blockScreenMode

                // This local shadows the field and stays -1 unless dark mode changed, e.g. cached
                // 1 and loaded 1 gives setRange(mode, -1), while loaded 2 gives setRange(mode, 2).
                var darkMode = -1

                if (this.darkMode != settings.darkMode) {
                    this.darkMode = settings.darkMode
                    darkMode = this.darkMode
                }
                ifViewAttached { view -> view.setRange(blockScreenMode, darkMode) }
            })
        }
    }

    override fun showLoading() {
        if (blockScreenMode == 0) {
            ifViewAttached { view -> view.refresh() }
        }
    }

    override fun selectTab(i: Int) {
        // Version code for which the update notification is ignored
        val lastVersionCodeToSkip =
            Firebase.remoteConfig.getString("android_version_code_to_ignore_update_notification").toInt()
        // A match with the remote config value returns before the use case or the view is
        // consulted.
        if (i == lastVersionCodeToSkip) return

        val canUpdate =
            shouldShowAppUpdateDialog.execute(i)
        if (canUpdate) {
            ifViewAttached { view -> view.showStep(i) }
        }
    }

    override fun goBack() {
        eventObservable.emit(AppEvent.CONNECTIVITY_RESTORED)
    }

    override fun setMode(i: Int) {
        // Stores i through the writer, then posts the Skip event; the empty onResult block
        // discards the outcome.
        saveVersionCodeToSkip.setValue(i)
        analyticsPostEvent.execute(
            AnalyticsEvent(
                "New_version",
                "New_version",
                "Skip"
            )
        ).onResult { }
    }

    override fun hideKeyboard() {
        if (blockScreenMode == 0) {
            ifViewAttached { view -> view.showRetry() }
        }
    }

    override fun onRetry() {
        // The Update event is posted only while a view is attached, because it sits inside
        // ifViewAttached.
        ifViewAttached { view ->
            view.hideLoader()
            analyticsPostEvent.execute(
                AnalyticsEvent(
                    "New_version",
                    "New_version",
                    "Update"
                )
            ).onResult { }
        }
    }

    override fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent.execute(event).onResult { }
    }

    /**
     * The main screen has no message area of its own; screens show their banners through MainActivity.
     */
    override fun showMessage(text: String) {
    }

    companion object

}
