/*
 * Checks MainActivity's own behaviour under Robolectric, without a server. It covers the first
 * screen, the no-connection banner and the restored-connection event, and keeping the screen on
 * and dark mode from saved settings. It also covers the timed error and success banners and the
 * update prompt. start writes the settings to the "session" preferences before building the
 * activity. Time is moved on with the main looper's idleFor, so the banners' delays pass without
 * real waiting.
 */
package com.jalberix.wialon.presentation

import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import app.alert.ConnectionBannerFragment
import com.jalberix.wialon.presentation.AppRun.settle
import app.events.EventSubscriber
import app.events.EventType
import authorization.AuthorizationController
import ch.twotrack.twotrackgpstracking.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun start(blockScreenMode: Int = 0, darkMode: Int = 0): MainActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
            .putInt("block_screen_mode", blockScreenMode).putInt("dark_mode", darkMode).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    /**
     * Builds a Network by reflection through its Int constructor, with id 1, only so that there is
     * something to pass to the callback.
     */
    private fun network() = android.net.Network::class.java.getConstructor(Int::class.java).newInstance(1)

    private fun keepsScreenOn(activity: MainActivity) =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    private fun visible(activity: MainActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun startShowsTheLoginScreenWithItsAddAccountAction() {
        val activity = start()

        assertTrue(activity.router.backstack.last().controller is AuthorizationController)
        assertTrue(activity.LCERouter.backstack.last().controller is ConnectionBannerFragment)
        assertTrue("Add account" in ComposeNodes.texts(activity.window.decorView))
    }

    @Test
    fun lostNetworkShowsTheBannerAndItsReturnHidesItAndTellsTheApp() {
        val activity = start()
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        // single also checks that the activity registered exactly one network callback.
        val callback = connectivity.networkCallbacks.single()
        var restored = 0
        // The presenter's private eventObservable is read by reflection, so the test can count
        // CONNECTIVITY_RESTORED events on the bus the activity posts to.
        val bus = app.alert.AppUpdatePresenter::class.java.getDeclaredField("eventObservable")
            .apply { isAccessible = true }.get(activity.presenter) as EventSubscriber
        bus.subscribe(EventType.CONNECTIVITY_RESTORED) { restored++ }

        // The active network is cleared before onLost, so that what the connectivity manager
        // reports agrees with the lost callback.
        connectivity.setActiveNetworkInfo(null)
        callback.onLost(network())
        settle()
        // Ten seconds of looper time let any delay before the banner appears run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(visible(activity, R.id.noConnectionLayout))
        assertEquals(activity.getString(R.string.alert_no_connection), activity.findViewById<TextView>(R.id.noConnectionText).text)

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        callback.onAvailable(network())
        // Returns as soon as one restored event has arrived; by then the banner must be hidden.
        settle { restored == 1 }
        assertFalse(visible(activity, R.id.noConnectionLayout))
        assertEquals(1, restored)
    }

    @Test
    fun screenStaysOnAsTheSettingSaysAndDarkModeIsApplied() {
        // Mode 1 keeps the screen on from the start, 2 does not, and 0 follows the charger through
        // the power broadcasts below. Dark mode from the same preferences must reach the
        // UiModeManager.
        val always = start(blockScreenMode = 1, darkMode = UiModeManager.MODE_NIGHT_YES)
        assertTrue(keepsScreenOn(always))
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(always.getSystemService(UiModeManager::class.java)).applicationNightMode)
        assertFalse(keepsScreenOn(start(blockScreenMode = 2)))

        val whileCharging = start(blockScreenMode = 0)
        assertFalse(keepsScreenOn(whileCharging))
        // Sent through the activity, so a power receiver it registered sees the broadcast and sets
        // or clears the flag.
        whileCharging.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        settle()
        assertTrue(keepsScreenOn(whileCharging))
        whileCharging.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        settle()
        assertFalse(keepsScreenOn(whileCharging))
    }

    @Test
    fun bannersShowAndHideAndThenRunTheCallback() {
        val activity = start()
        activity.showError("Server refused")
        assertTrue(visible(activity, R.id.errorLayout))
        assertEquals("Server refused", activity.findViewById<TextView>(R.id.errorText).text)
        // The error banner must be gone after 3 seconds of looper time, and the success banner
        // after 2, by which point its callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(visible(activity, R.id.errorLayout))

        var then = false
        activity.showSuccessAndThen("Saved") { then = true }
        assertTrue(visible(activity, R.id.errorSuccessLayout))
        assertEquals("Saved", activity.findViewById<TextView>(R.id.successText).text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(visible(activity, R.id.errorSuccessLayout))
        assertTrue(then)
    }

    @Test
    fun updatePromptOpensTheStoreOrRemembersTheSkippedVersion() {
        val activity = start()
        // Calling selectTab with 42 raises the update prompt as a dialog; 43 is used later for the
        // skipped case.
        activity.presenter.selectTab(42)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The positive button starts an activity with a market link for the app's package.
        assertEquals("market://details?id=ch.twotrack.twotrackgpstracking", shadowOf(activity).nextStartedActivity.dataString)

        activity.presenter.selectTab(43)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        // Resetting clears the latest dialog, so a null afterwards means the repeated call with 43
        // showed no prompt: the skip was remembered.
        ShadowDialog.reset()
        activity.presenter.selectTab(43)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
