/*
 * Tests the root screen's start and resume work under Robolectric: user messages, account and
 * licence expiry, the survey and rate prompt, push registration, server events reaching badges,
 * migration of old settings, theme analytics and the notifications page. Each test shapes the
 * server's JSON state or a preferences file first, then logs in through AppRun and checks dialogs
 * found by their text, badges on the bar, keys in "app_settings" and the "Analytics" and
 * "Feedback" log tags. resume() pauses and resumes the started activity so that resume-time jobs
 * run again. AppState's rules and route flags are reset before each test.
 */
package app.root

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.alert.MessageFragment
import app.messages.MessagesController
import app.notifications.NotificationsController
import appstate.AppState
import ch.twotrack.twotrackgpstracking.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import loginscreen.LoginScreenController
import unitnotification.UnitNotificationController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import geofences.GeoRun
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The root screen's start-up jobs, from MainActivity against the tracking-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class RootJobsTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server
    private lateinit var activity: MainActivity
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The same "app_settings" file that the app uses for first_run, expiry dates, rate flags and
     * migrated values.
     */
    private val settings = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    @Before
    fun resetAppState() {
        AppState.setRulesEnabled(false)
        AppState.setRouteReady(false)
    }

    /**
     * A getter, so it reads the server's first user afresh each time.
     */
    private val user get() = server.state.getAsJsonArray("users")[0].asJsonObject

    /**
     * commit writes synchronously, so the flag is stored before login reads it; without it the
     * first-start survey appears.
     */
    private fun notFirstRun() = settings.edit().putBoolean("first_run", false).commit()

    private fun logIn(): RootController {
        activity = AppRun.logIn()
        return AppRun.root(activity)
    }

    /** The shown dialog with [text] in it. */
    private fun dialog(text: String): AlertDialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .last { it.isShowing && GeoRun.texts(it.window!!.decorView).any { shown -> text in shown } }

    /**
     * Takes a menu item id; a missing badge counts as hidden.
     */
    private fun badge(page: Int) = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).getBadge(page)?.isVisible == true

    private fun resume() {
        // Pausing and resuming the started activity re-runs the presenter's resume-time jobs, and
        // settle lets them finish.
        AppRun.started.pause().resume()
        AppRun.settle()
    }

    private fun top() = activity.router.backstack.last().controller

    @Test
    fun severalUnreadMessagesShowTheFirstAndOpenAllMarksItRead() {
        notFirstRun()
        // A second unread message, so the user has more than one.
        server.state.getAsJsonArray("userMessages").add(
            JsonParser.parseString("""{"id": 2, "t": 1765846800, "title": "Maintenance", "text": "Server maintenance tonight", "read": 0}""")
        )
        logIn()
        AppRun.settle { badge(6) }
        assertTrue(badge(6))
        // Only the first message is shown; its positive button opens the full message list and
        // marks that message read on the server, as the read flag of 1 shows.
        dialog("Welcome to the stand-in server").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.settle(400) { top() is MessagesController }
        assertTrue(top() is MessagesController)
        assertEquals(1, server.state.getAsJsonArray("userMessages")[0].asJsonObject["read"].asInt)
    }

    @Test
    fun accountExpiryShowsBadgeAndPopupAndTheLocalLicenceItsBannerOrLogin() {
        notFirstRun()
        // Removing the first seeded message keeps the message popup out of the way of the expiry
        // popup.
        server.state.getAsJsonArray("userMessages").remove(0)
        // A days counter of 3 appears as "expires in 3 days" in the popup.
        user.addProperty("daysCounter", 3)
        // The licence end is 10 days from now, in epoch seconds, so the banner shows without
        // sending the user to login.
        server.state.getAsJsonObject("license").addProperty("end", System.currentTimeMillis() / 1000 + 10 * 86_400)
        val root = logIn()
        AppRun.settle { badge(6) }
        assertTrue(badge(6))
        dialog("expires in 3 days").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the popup stores when it was shown, which later starts use to hold it back.
        AppRun.settle { settings.getLong("expiration_alert_shown", 0) > 0 }
        assertTrue(settings.getLong("expiration_alert_shown", 0) > 0)

        // The Local licence's end date comes as a banner; its button stores when it was shown, apart
        // from the popup's date, and a stop and start on the same day does not bring it back.
        AppRun.settle { activity.findViewById<TextView>(R.id.messageText) != null }
        assertTrue(activity.findViewById<TextView>(R.id.messageText).text.startsWith("The server licence is valid until"))
        val popupShown = settings.getLong("expiration_alert_shown", 0)
        activity.findViewById<View>(R.id.actionButton).performClick()
        AppRun.settle()
        assertTrue(settings.getLong("local_expiration_alert_shown", 0) > 0)
        assertEquals(popupShown, settings.getLong("expiration_alert_shown", 0))
        // A full stop and start within the same day, after which the banner must not return.
        AppRun.started.pause().stop().start().resume()
        AppRun.settle()
        assertEquals(null, activity.findViewById<TextView>(R.id.messageText))

        // An ended licence sends the user back to login.
        server.state.getAsJsonObject("license").addProperty("end", System.currentTimeMillis() / 1000 - 86_400)
        // Calling onStart directly repeats the licence check with no new activity.
        root.presenter.onStart()
        AppRun.settle(200) { top() is LoginScreenController }
        assertTrue(top() is LoginScreenController)
    }

    @Test
    fun surveyOnFirstStartAndRatePromptAfterTheTrialAnswersLikeOrFeedback() {
        logIn()
        // first_run is left unset in this test, so the survey appears.
        assertTrue(dialog("short survey").isShowing)
        // Finishes the first activity before logging in again with the changed preferences.
        activity.finish()

        // A week after install, on resume: the rate prompt. "No" asks for feedback, sent by mail app.
        settings.edit().putLong("install_time", System.currentTimeMillis() - 8 * 86_400_000L).commit()
        // Registers a mailto handler, so feedback can be sent through a mail app.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), ResolveInfo())
        ShadowLog.clear()
        val root = logIn()
        // Sets the presenter's private lastResumeTime to 0 by reflection, so the next resume
        // counts as long after the last one.
        RootPresenter::class.java.getDeclaredField("lastResumeTime").apply { isAccessible = true }.set(root.presenter, 0L)
        resume()
        dialog("Do you like the app?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppRun.settle()
        val feedback = dialog("What should we improve?")
        // The feedback dialog has one text field, found depth first in its window.
        findEdit(feedback.window!!.decorView)!!.setText("More colours")
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Sending the feedback both logs it under "Feedback" and sets never_show_rate, so the wait
        // needs both.
        AppRun.settle { ShadowLog.getLogsForTag("Feedback").isNotEmpty() && settings.getBoolean("never_show_rate", false) }
        assertTrue(ShadowLog.getLogsForTag("Feedback").single().msg.endsWith("More colours"))
        assertTrue(settings.getBoolean("never_show_rate", false))

        // "Yes" (a like) also stops the prompt for good.
        settings.edit().putBoolean("never_show_rate", false).commit()
        resume()
        dialog("Do you like the app?").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.settle { settings.getBoolean("never_show_rate", false) }
        assertTrue(settings.getBoolean("never_show_rate", false))
        val prompts = ShadowDialog.getShownDialogs().size
        // After a like, a further resume adds no dialog.
        resume()
        assertEquals(prompts, ShadowDialog.getShownDialogs().size)
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null.
     */
    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEdit(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun pushRegistrationWithTheStoredTokenAndATappedNotificationOpensItsPage() {
        notFirstRun()
        // A stored device token, which login registers with the server.
        context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("token", "device-token").commit()
        val root = logIn()
        // Waits until the server's user record holds a push object.
        AppRun.settle { user.has("push") }
        assertEquals("device-token", user.getAsJsonObject("push")["token"].asString)

        // The server refusing the check: the push error banner.
        server.expireSessions()
        root.presenter.checkPush("app", "id", "device")
        AppRun.settle { activity.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE }
        assertEquals("Push notifications could not be registered", activity.findViewById<TextView>(R.id.errorText).text)

        // A new intent with a notification_name extra opens the notifications page inside the
        // root.
        AppRun.started.newIntent(Intent(context, MainActivity::class.java).putExtra("notification_name", "Panic button"))
        AppRun.settle()
        assertTrue(root.childRouters.single().backstack.last().controller is NotificationsController)
    }

    @Test
    fun serverEventsReachTheBadges() {
        notFirstRun()
        // The only notification is marked read, so neither badge shows at login.
        server.state.getAsJsonArray("notifications").single().asJsonObject.addProperty("read", 1)
        logIn()
        assertFalse(badge(0))
        assertFalse(badge(2))
        // Queues a notification event and a report event on the server for the next poll.
        server.post("n")
        server.post("report")
        // Setting the route flag here is part of the state in which the resume poll lights both
        // badges.
        AppState.setRouteReady(true)
        resume()
        AppRun.settle(200) { badge(0) && badge(2) }
        assertTrue(badge(0))
        assertTrue(badge(2))
    }

    @Test
    fun startUpMigratesOldSettingsAndReportsARootCheckOnceAndTheTheme() {
        notFirstRun()
        // Values in the old "settings" file that start-up should move.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("language", "de").putInt("channel", 2).commit()
        ShadowLog.clear()
        logIn()
        // Migration empties the old file and moves "language" into "app_settings".
        AppRun.settle { context.getSharedPreferences("settings", Context.MODE_PRIVATE).all.isEmpty() }
        assertTrue(context.getSharedPreferences("settings", Context.MODE_PRIVATE).all.isEmpty())
        assertEquals("de", settings.getString("language", null))
        assertTrue(settings.getBoolean("root_checked", false))
        // The root check is stored as done and logged exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").count { "rooted_device_part" in it.msg })

        // The theme is reported at start and again when the activity comes back in the other one.
        RuntimeEnvironment.setQualifiers("+night")
        AppRun.started.recreate()
        AppRun.settle()
        val themes = ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { it.startsWith("event: theme") }
        assertEquals(listOf("event: theme theme_param light", "event: theme theme_param dark"), themes)
    }

    @Test
    fun notificationsPageListsHistoryAndTemplatesAndDeletesOrSwitchesThem() {
        notFirstRun()
        val root = logIn()
        // A server notification event, which arrives on the following resume.
        server.post("n")
        resume()
        AppRun.settle { badge(0) }
        assertTrue(badge(0))
        // Opening the page clears its badge once its two rows are loaded.
        root.openPage(RootController.PAGE_NOTIFICATIONS, null)
        var list = activity.findViewById<RecyclerView>(R.id.notificationsList)
        AppRun.settle { list.adapter?.itemCount == 2 && !badge(0) }
        assertFalse(badge(0))
        // The list is measured and laid out by hand at 1080 by 1920 so that its rows exist as
        // child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val shown = GeoRun.texts(list)
        // Rows of both kinds show, each with its own text: history entries with the filled
        // message, templates with the %UNIT% placeholder.
        assertTrue(shown.containsAll(listOf("Truck 1", "Panic button", "Truck 1: panic button pressed", "%UNIT%: panic button pressed")))

        // A history row opens its notification; back returns to the page.
        list.getChildAt(0).performClick()
        AppRun.settle { top() is UnitNotificationController }
        assertTrue(top() is UnitNotificationController)
        assertTrue(GeoRun.texts(activity.window.decorView).containsAll(listOf("Panic button", "Truck 1", "Truck 1: panic button pressed")))
        activity.onBackPressed()
        AppRun.settle { top() is RootController }
        assertTrue(root.childRouters.single().backstack.last().controller is NotificationsController)
        list = activity.findViewById(R.id.notificationsList)
        AppRun.settle { list.adapter?.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        // Turning a template's switch off sets the "fl" flag of the server's template to 0.
        list.getChildAt(1).findViewById<SwitchCompat>(R.id.enableNotification).performClick()
        AppRun.settle { template()["fl"].asInt == 0 }
        assertEquals(0, template()["fl"].asInt)

        // A long click selects the history row; a new layout pass shows the delete action.
        list.getChildAt(0).performLongClick()
        list.layout(0, 0, 1080, 1920)
        AppRun.settle()
        activity.findViewById<View>(R.id.deleteNotifications).performClick()
        AppRun.settle { list.adapter?.itemCount == 1 }
        // Deletion removes the notification from the server and leaves one row, the template.
        assertEquals(0, server.state.getAsJsonArray("notifications").size())
        assertEquals(1, list.adapter?.itemCount)
    }

    /**
     * The first server item that has "unf", and its entry under key "1".
     */
    private fun template(): JsonObject = server.state.getAsJsonArray("items").map { it.asJsonObject }
        .first { it.has("unf") }.getAsJsonObject("unf").getAsJsonObject("1")
}
