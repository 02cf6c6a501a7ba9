/*
 * Hosts two Conductor routers: the main one in the container view for screens, and LCERouter in
 * the loading/error container, whose root is a ConnectionBannerFragment that shows banners.
 * onCreate attaches both routers and hands them to the navigation handler, registers a network
 * callback and a power broadcast receiver, which onDestroy unregisters, and starts remote config,
 * whose fetch then triggers a Play update check. The presenter, built from the lazily created
 * appComponent, drives the view callbacks setRange, showStep, showRetry, refresh and hideLoader.
 * Network callbacks and onResume toggle the banner's no-connection state, and deep links and
 * notification intents arrive through onResume and onNewIntent. Window insets are kept in
 * companion statics for other code to read.
 */
package com.jalberix.wialon.presentation

import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfig
import com.jalberix.wialon.App
import app.root.RootController
import dialogs.DialogUtils
import com.hannesdorfmann.mosby3.MvpActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.map.MapListener
import app.alert.AppUpdatePresenter
import app.alert.ConnectionBannerFragment
import app.alert.EventDispatcher
import app.alert.MainPresenter
import app.alert.MainView
import app.alert.Navigator
import app.commands.CommandsArgs
import app.commands.CommandsListController
import modules.ActivityModule
import modules.MainModule
import utils.ViewUtils
import viewmodel.MainViewModel

class MainActivity : MvpActivity<MainView, MainPresenter>(), MainView {

    val sharedState = EventDispatcher()
    /**
     * Both routers are assigned in onCreate, and any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var router: Router
    lateinit var LCERouter: Router

    /**
     * Built on first access and then reused, so the presenter, navigation handler and view model
     * all come from one component instance.
     */
    val appComponent by lazy {
        App.from(this).appComponent().mainComponentBuilder()
            .activityModule(ActivityModule(this))
            .mainModule(MainModule(Navigator(), ActivityProvider(this)))
            .build()
    }

    /**
     * The factory supplies appComponent.mainViewModel(), and ViewModelProvider keeps that instance
     * across configuration changes of this activity.
     */
    val viewModel: MainViewModel by viewModels { ViewModelFactory() }

    /**
     * Emptied on every onStop.
     */
    val viewsByTag = mutableMapOf<String, MutableSet<View>>()
    /**
     * Set in onCreate, either to a new banner or to the one restored on LCERouter. It stays null
     * if LCERouter's top is not a banner, and then every banner call below does nothing.
     */
    private var loadErrorController: ConnectionBannerFragment? = null
    /**
     * Kept so that showStep does not open a second update dialog while one is showing.
     */
    private var updateDialog: AlertDialog? = null
    private var networkRequest: NetworkRequest? = null
    private var powerReceiver: BroadcastReceiver? = null

    /**
     * ConnectivityManager calls these off the main thread, so each callback switches to
     * Dispatchers.Main before touching the routers.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            GlobalScope.launch(Dispatchers.Main) {
                val backStack = LCERouter.backstack
                var hasOfflineController = false
                if (!backStack.isNullOrEmpty()) {
                    hasOfflineController = backStack.last().controller is ConnectionBannerFragment
                }
                // Only acts when the banner is LCERouter's top controller: it hides the
                // no-connection state and asks the presenter to go back.
                if (hasOfflineController) {
                    loadErrorController?.setNoConnectionVisible(false)
                    presenter.goBack()
                }
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            GlobalScope.launch(Dispatchers.Main) {
                val backStack = LCERouter.backstack
                if (!backStack.isNullOrEmpty()) {
                    // The no-connection state is shown only while the banner is on top of
                    // LCERouter.
                    if (backStack.last().controller is ConnectionBannerFragment) {
                        loadErrorController?.setNoConnectionVisible(true)
                    }
                }
            }
        }

        override fun onUnavailable() {
            super.onUnavailable()
            GlobalScope.launch(Dispatchers.Main) {
                val backStack = LCERouter.backstack
                if (!backStack.isNullOrEmpty()) {
                    if (backStack.last().controller is ConnectionBannerFragment) {
                        loadErrorController?.setNoConnectionVisible(true)
                    }
                }
            }
        }
    }

    override fun createPresenter(): AppUpdatePresenter {
        return appComponent.mainPresenter()
    }

    /**
     * Clears the keep-screen-on flag that showRetry sets; setRange chooses between the two.
     */
    override fun refresh() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * When isMap is true, the controller is pushed with a horizontal animation, and cache applies
     * only to the push handler because popping always uses false. When isMap is false, the whole
     * back stack is replaced by this controller as the new root, without a change handler.
     */
    fun pushController(controller: Controller, isMap: Boolean = true, cache: Boolean = true) {
        ViewUtils.hideKeyboard(this)
        if (isMap) {
            router.pushController(
                RouterTransaction.with(controller).pushChangeHandler(HorizontalChangeHandler(cache))
                    .popChangeHandler(HorizontalChangeHandler(false))
            )
        } else {
            router.setRoot(
                RouterTransaction.with(controller)
            )
        }
    }

    /**
     * Opens the list of commands the given units accept.
     */
    fun showCommands(args: CommandsArgs) {
        // Uses the defaults, so the list is pushed onto the stack with animation.
        pushController(CommandsListController(args))
    }

    /**
     * Sets the in-app defaults, listens for realtime config updates, then fetches and activates.
     * The completion listener is bound to this activity and runs on success and on failure alike,
     * so the update check happens either way.
     */
    private fun initRemoteConfig() {
        val remoteConfig = Firebase

        remoteConfig.remoteConfig
            .setDefaultsAsync(R.xml.remote_config_defaults)

        remoteConfig.remoteConfig.addOnConfigUpdateListener(
            RemoteConfigUpdateListener()
        )

        remoteConfig.remoteConfig.fetchAndActivate().addOnCompleteListener(this) {
            checkForAppUpdate()
        }
    }

    /**
     * Activates newly fetched values on each realtime update; errors are ignored.
     */
    private class RemoteConfigUpdateListener : ConfigUpdateListener {
        override fun onUpdate(configUpdate: ConfigUpdate) {
            val remoteConfig = Firebase

            // The activation result is not evaluated.
            remoteConfig.remoteConfig.activate()
                .addOnCompleteListener { }
        }

        override fun onError(error: FirebaseRemoteConfigException) {
        }
    }

    private fun isNetworkConnected(): Boolean {
        val cm = (
            this.getSystemService(
                Context.CONNECTIVITY_SERVICE
            )
            ) as ConnectivityManager
        // Returns false when there is no active network.
        val ni = cm.activeNetworkInfo
        return ni != null && ni.isConnected
    }

    fun showError(errorText: String) {
        loadErrorController?.showError(errorText)
    }

    fun hideLoadError() {
        loadErrorController?.clearBanners()
    }

    /**
     * The main router's back stack must be non-empty here, because last() throws on an empty list.
     * If the top is not tagged RootController, the stack is reset to a new RootController with
     * that tag, so the lookup by tag below finds it.
     */
    private fun openNotificationTarget(mainActivity: MainActivity, notificationName: String?) {
        if (mainActivity.router.backstack.last().tag() != "RootController") {
            mainActivity.router.setRoot(
                RouterTransaction.with(RootController()).tag("RootController")
            )
        }
        (mainActivity.router.getControllerWithTag("RootController") as RootController).showNotification(notificationName)
    }

    private fun handleDeepLink(intent: Intent?) {
        try {
            if (intent != null && intent.dataString != null) {
                if (intent.action == Intent.ACTION_VIEW) {
                    val dataString = intent.dataString!!
                    if (dataString.contains("auth")) {
                        val uri = android.net.Uri.parse(intent.dataString)
                        val authHash = uri.getQueryParameter("authHash")

                        if (!authHash.isNullOrBlank()) {
                            appComponent.navigationHandler().openAuthorization(authHash)
                            // Consumed: onResume reads the same intent again and must not log in twice.
                            intent.data = null
                        }
                    }
                }
            }
        } catch (index: Exception) {
            index.printStackTrace()
        }
    }

    private fun checkForAppUpdate() {
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Only success is handled; when the query fails, nothing happens.
        appUpdateInfoTask.addOnSuccessListener { info ->
            handleUpdateInfo(info)
        }
    }

    private fun handleUpdateInfo(info: AppUpdateInfo) {
        // Compares the availability with 2 and, on a match, passes availableVersionCode to
        // presenter.selectTab.
        val isThereAnUpdate = info.updateAvailability() == 2
        if (isThereAnUpdate) {
            presenter.selectTab(info.availableVersionCode())
        }
    }

    override fun setRange(size: Int, uiMode: Int) {
        // size picks the keep-screen-on flag: 0 keeps it on only while power is connected, 1
        // always turns it on, 2 turns it off, and any other value leaves it as it is. For example,
        // size 0 with a charger plugged in calls showRetry.
        when (size) {
            0 -> if (ViewUtils.isPowerConnected(this)) showRetry() else refresh()
            1 -> showRetry()
            2 -> refresh()
        }
        // A negative uiMode skips any night-mode change.
        if (uiMode >= 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val uiManager =
                        (getSystemService(UI_MODE_SERVICE) as UiModeManager?)
                    uiManager?.setApplicationNightMode(uiMode)
                } else {
                    // Below Android S, 0 is mapped to MODE_NIGHT_FOLLOW_SYSTEM, and any other
                    // value is passed to AppCompatDelegate unchanged.
                    if (uiMode == 0) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    } else {
                        AppCompatDelegate.setDefaultNightMode(uiMode)
                    }
                }
            } catch (index: Exception) {
                index.printStackTrace()
            }
        }
    }

    /**
     * Opens this package's store page, trying the market scheme first and falling back to the web
     * URL when no app handles it.
     */
    override fun hideLoader() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    android.net.Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (index: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    override fun showStep(index: Int) {
        // A new dialog is built only when none exists or the previous one is no longer showing.
        // The negative button passes the captured index to presenter.setMode.
        if (updateDialog == null || updateDialog?.isShowing == false) {
            val updateMessage = getString(R.string.new_update_message)
            val updateTitle = getString(R.string.new_update_available_title)

            updateDialog = DialogUtils.createUpdateDialog(
                this,
                updateMessage,
                updateTitle,
                onPositiveButton = {
                    presenter.onRetry()
                },
                onNegativeButton = {
                    presenter.setMode(index)
                }
            )
            updateDialog?.show()
        }
    }

    override fun showRetry() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onBackPressed() {
        // The navigation handler's back stack is cleared on every back press, before routing is
        // decided.
        appComponent.navigationHandler().clearBackStack()

        // On API levels above R with a single controller: if the dispatcher has enabled callbacks,
        // the press goes straight to super and handleBack is skipped by short-circuiting.
        // Otherwise the top controller may consume it, and super runs only if it declines.
        if (router.backstackSize == 1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (onBackPressedDispatcher.hasEnabledCallbacks() || !router.backstack.last().controller.handleBack()) super.onBackPressed()
            return
        }

        // With more controllers, or on older APIs, the router pops first; super runs only when it
        // has nothing to handle.
        if (router.handleBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so that edge-to-edge drawing is set up before the window
        // content is created.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(ch.twotrack.twotrackgpstracking.R.layout.activity_main)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container)) { view, insets ->
            applyWindowInsets(view, insets)
        }

        @Suppress("Deprecation")
        router = Conductor.attachRouter(this, findViewById(ch.twotrack.twotrackgpstracking.R.id.container), savedInstanceState)
        // On the first launch with a restored back stack the task is restarted without animation.
        if (router.hasRootController() && firstLaunch) {
            // finishAndRemoveTask does not return from this method, so the rest of onCreate still
            // runs on the finishing instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            finishAndRemoveTask()
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        @Suppress("Deprecation")
        LCERouter =
            Conductor.attachRouter(this, findViewById(R.id.loadingErrorContainer), savedInstanceState)

        // Both routers must be attached before they are handed to the navigation handler and its
        // transitions are set up.
        appComponent.navigationHandler().setRouters(router, LCERouter)
        appComponent.navigationHandler().setupTransitions()

        // On a fresh start the banner becomes LCERouter's root. After a restore, the restored
        // banner is reused, so loadErrorController points at the controller actually attached.
        if (!LCERouter.hasRootController()) {
            loadErrorController = ConnectionBannerFragment()
            LCERouter.setRoot(
                RouterTransaction.with(loadErrorController!!)
            )
        } else {
            val backStack = LCERouter.backstack
            var hasOfflineController = false
            if (!backStack.isNullOrEmpty()) {
                hasOfflineController = backStack.last().controller is ConnectionBannerFragment
            }
            if (hasOfflineController) {
                val currentBackStack = LCERouter.backstack
                loadErrorController = currentBackStack.last().controller as ConnectionBannerFragment
            }
        }
        LCERouter.rebindIfNeeded()

        // Callbacks are delivered for cellular or Wi-Fi networks.
        networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

        val cm = (
            this.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            )
        cm.registerNetworkCallback(networkRequest!!, networkCallback)

        powerReceiver = PowerReceiver()
        ContextCompat.registerReceiver(
            this,
            powerReceiver!!,
            PowerIntentFilter(),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // firstLaunch is static, so only the first onCreate in a process can trigger the restart
        // above.
        firstLaunch = false

        initRemoteConfig()
    }

    override fun onResume() {
        super.onResume()
        // Brings the banner's no-connection state back in line with the active network each time
        // the activity resumes, then processes any pending deep link.
        val backStack = LCERouter.backstack
        var hasOfflineController = false
        if (!backStack.isNullOrEmpty()) {
            hasOfflineController = backStack.last().controller is ConnectionBannerFragment
        }
        if (hasOfflineController) {
            loadErrorController?.setNoConnectionVisible(!isNetworkConnected())
        }

        handleDeepLink(intent)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Cleared on every stop, so entries live only while the activity is visible.
        viewsByTag.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        val cm = (
            this.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            )
        cm.unregisterNetworkCallback(networkCallback)

        powerReceiver?.let {
            unregisterReceiver(it)
        }
    }

    /**
     * The new intent is handled here directly, because onResume reads getIntent(), which this
     * method does not replace.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (intent.hasExtra("notification_name")) {
            val data = intent.extras
            val notificationName = data?.getString("notification_name")

            // Handler() binds to the current thread's looper, and the notification target opens
            // 500 ms later.
            Handler().postDelayed({
                openNotificationTarget(this, notificationName)
            }, 500)
        }

        handleDeepLink(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded with MapListener.getInstanceId(), so only the controller with that instance id
        // receives the result.
        router.onRequestPermissionsResult(
            MapListener.getInstanceId(),
            requestCode,
            permissions,
            grantResults
        )
    }

    private inner class ViewModelFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) =
            appComponent.mainViewModel() as T
    }

    companion object {
        private var firstLaunch: Boolean = true

        /**
         * Hold the values from the most recent inset dispatch, shared by all instances in the
         * process.
         */
        private var topInset = 0
        private var bottomInset = 0

        fun getTopInset(): Int {
            return topInset
        }

        fun getBottomInset(): Int {
            return bottomInset
        }

        /**
         * Records the top and bottom insets, then dispatches the same insets to every child. The
         * result is CONSUMED if any child consumed them; for example, with three children where
         * the second consumes, CONSUMED is returned.
         */
        private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            topInset = insets.systemWindowInsetTop
            bottomInset = insets.systemWindowInsetBottom

            var consumed = false
            val vg = view as ViewGroup
            for (i in 0 until vg.childCount) {
                val res = ViewCompat.dispatchApplyWindowInsets(vg.getChildAt(i), insets)
                if (res.isConsumed) consumed = true
            }
            return if (consumed) WindowInsetsCompat.CONSUMED else insets
        }
    }

    fun showCriticalAndThen(text: String, criticalCallback: () -> Unit) {
        // Shows a hideable banner in the critical color and passes the callback on to the banner.
        loadErrorController?.showHideableError(text, R.color.background_critical, criticalCallback)
    }

    fun showSuccess(message: String) {
        // showAnyway = true is passed so the success color is applied through the same showError
        // path.
        loadErrorController?.showError(message, color = R.color.background_success, showAnyway = true)
    }

    fun showSuccessAndThen(text: String, successCallback: () -> Unit) {
        loadErrorController?.showHideableError(
            text,
            R.color.background_success,
            successCallback
        )
    }

    /**
     * Connecting power calls presenter.hideKeyboard and disconnecting calls presenter.showLoading;
     * any other action is ignored.
     */
    private inner class PowerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> {
                    presenter.hideKeyboard()
                }
                Intent.ACTION_POWER_DISCONNECTED -> {
                    presenter.showLoading()
                }
            }
        }
    }

    /**
     * Matches exactly the two actions handled by PowerReceiver.
     */
    private class PowerIntentFilter : IntentFilter() {
        init {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
    }
}
