/*
 * Hands Dagger the Navigator and ActivityProvider passed into the module's constructor, and builds
 * the app-update presenter, the login view model and the share helper from graph dependencies. The
 * two constructor values are returned unchanged on every request, so all injections from one
 * component share them. The other three are built anew for each injection, since no method is
 * scoped.
 */
package modules

import android.app.Activity
import app.alert.AppUpdatePresenter
import app.alert.Navigator
import app.alert.ShareIntentHelper
import app.account.AddAccountUseCase
import app.account.LoginWithAuthHashUseCase
import app.background.ResetSessionTask
import app.background.SaveBatchInteractor
import app.background.SessionFlagTask
import app.login.LoginViewModel
import app.background.AnalyticsPostEventUseCase
import app.background.AppSettingsWriter
import app.background.GetSettings
import app.background.ShouldShowAppUpdateDialog
import app.events.EventObservable
import app.events.EventSubscriber
import com.jalberix.wialon.presentation.ActivityProvider
import dagger.Module
import dagger.Provides

/**
 * The activity's navigator (one per activity, it holds the routers) and the main presenter.
 */
@Module
class MainModule(private val navigator: Navigator, private val activityProvider: ActivityProvider) {

    @Provides
    fun navigator(): Navigator = navigator

    @Provides
    fun activityProvider(): ActivityProvider = activityProvider

    /**
     * The binding key is AppUpdatePresenter, not the method name. The AppSettingsWriter is passed
     * as the saveVersionCodeToSkip argument.
     */
    @Provides
    fun mainPresenter(
        eventObservable: EventObservable,
        subscriber: EventSubscriber,
        loadSettings: GetSettings,
        shouldShowAppUpdateDialog: ShouldShowAppUpdateDialog,
        saveVersionCodeToSkip: AppSettingsWriter,
        analyticsPostEvent: AnalyticsPostEventUseCase
    ): AppUpdatePresenter = AppUpdatePresenter(
        eventObservable,
        subscriber,
        loadSettings,
        shouldShowAppUpdateDialog,
        saveVersionCodeToSkip,
        analyticsPostEvent
    )

    /**
     * The Navigator used here is the constructor's instance, reached through navigator() above.
     */
    @Provides
    fun loginViewModel(
        addAccount: AddAccountUseCase,
        loginWithAuthHash: LoginWithAuthHashUseCase,
        doPostInitialization: SaveBatchInteractor,
        setPolicyAccepted: ResetSessionTask,
        getIsPolicyAccepted: SessionFlagTask,
        appNavigator: Navigator
    ): LoginViewModel = LoginViewModel(
        addAccount,
        loginWithAuthHash,
        doPostInitialization,
        setPolicyAccepted,
        getIsPolicyAccepted,
        appNavigator
    )

    /**
     * The Activity is taken from the graph, not from activityProvider.
     */
    @Provides
    fun shareIntentHelper(activity: Activity): ShareIntentHelper = ShareIntentHelper(activity)
}
