/*
 * Covers the ways of logging in against a local TrackingServer. These are the user name and
 * password form, deep links carrying an auth hash, and the saved-accounts list with log-out. They
 * also include the return to the form when the server refuses a session. Each test starts the
 * server before it and stops it after. Helpers open the form, fill it, and wait through the unit
 * choice that ends every successful log-in. Success is judged by the root controller being on top
 * and by the session id stored in the "session" preferences.
 */
package com.jalberix.wialon.presentation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.background.ListenEventsUseCase
import app.root.RootController
import authorization.AuthorizationController
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.AppRun.settle
import com.jalberix.wialon.presentation.AppRun.start
import com.jalberix.wialon.presentation.AppRun.waitFor
import java.io.File
import loginmodeview.LoginModeController
import loginscreen.LoginScreenController
import mapconfig.ScopeHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.TrackingServer

/** Logging in against the tracking-server stand-in (user "demo", password "demo", hash "demo-hash"). */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server from a fresh
     * seed and may change its state, as the saved-accounts test does.
     */
    private val server = TrackingServer(File("stubs/standin/seed.json").readText())

    @Before
    fun startServer() = ScopeHolder.setServerUrl(server.start())

    @After
    fun stopServer() { server.stop() }

    private fun sessionId() = RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).getString("session_id", "")

    private fun deepLink(hash: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://host/auth?authHash=$hash"))

    private fun openForm(): MainActivity = start().also {
        ComposeNodes.click(it.window.decorView, "Add account")
        waitFor<LoginModeController>(it)
    }

    private fun logIn(activity: MainActivity, user: String, password: String) {
        ComposeNodes.type(activity.window.decorView, "user_name", user)
        ComposeNodes.type(activity.window.decorView, "password", password)
        // Two short rounds let the typed text reach the form before the click. With an empty field
        // the button is disabled, as the refusal test shows.
        settle(2)
        ComposeNodes.click(activity.window.decorView, "Log in")
    }

    /** The choice of units to monitor that follows a log-in; "Done" opens the root screen. */
    private fun chooseUnits(activity: MainActivity): Controller {
        waitFor<LoginScreenController>(activity)
        // The unit names arrive after the controller appears, so this waits for "Van 2" before
        // asserting that both names are shown.
        settle(80) { "Van 2" in ComposeNodes.texts(activity.window.decorView) }
        assertTrue(ComposeNodes.texts(activity.window.decorView).containsAll(listOf("Truck 1", "Van 2")))
        ComposeNodes.click(activity.window.decorView, "Done")
        // waitFor returns whatever controller is on top when the wait ends, so callers still check
        // its type.
        return waitFor<RootController>(activity)
    }

    @Test
    fun addAccountAndLogInWithUserNameAndPasswordReachesTheRootScreen() {
        val activity = openForm()
        logIn(activity, "demo", "demo")
        assertTrue(chooseUnits(activity) is RootController)
        // A non-empty stored id shows that a session was written, not only that the screen
        // changed.
        assertTrue(sessionId()!!.isNotEmpty())
    }

    @Test
    fun wrongPasswordUnknownHashAndEmptyFieldAreRefused() {
        val activity = openForm()
        ComposeNodes.type(activity.window.decorView, "user_name", "demo")
        settle(2)
        // Only the user name is filled, so the log-in button is expected to be disabled.
        assertFalse(ComposeNodes.enabled(activity.window.decorView, "log_in"))

        logIn(activity, "demo", "wrong")
        // Waits for the error banner's text instead of a fixed time. After the refusal, the form
        // must still be on top and no session may be stored.
        settle(200) { activity.findViewById<TextView>(R.id.errorText).text.isNotEmpty() }
        assertEquals("Wrong user name or password", activity.findViewById<TextView>(R.id.errorText).text)
        assertTrue(activity.router.backstack.last().controller is LoginModeController)
        assertEquals("", sessionId())

        // A second activity, started by a link with a hash the seed does not contain, must stay on
        // the authorization screen without storing a session.
        val linked = start(deepLink("unknown-hash"))
        settle(40)
        assertTrue(linked.router.backstack.last().controller is AuthorizationController)
        assertEquals("", sessionId())
    }

    @Test
    fun deepLinkWithTheAuthHashLogsIn() {
        val activity = start(deepLink("demo-hash"))
        assertTrue(chooseUnits(activity) is RootController)
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun theSavedAccountsAreListedAtStartAndAfterALogoutAndChoosingOneLogsIn() {
        // The second user is a copy of the first with a new id, name and hash, so its password is
        // the same. The seed is changed before any log-in.
        val users = server.state.getAsJsonArray("users")
        users.add(users[0].asJsonObject.deepCopy().apply { addProperty("id", 2); addProperty("nm", "maria"); addProperty("authHash", "maria-hash") })
        // Logging in both users by link, each in a new activity, saves both accounts. The third
        // start then lists them on the form.
        chooseUnits(start(deepLink("demo-hash")))
        chooseUnits(start(deepLink("maria-hash")))
        val activity = start()
        waitFor<LoginModeController>(activity)
        assertTrue(ComposeNodes.texts(activity.window.decorView).containsAll(listOf("demo", "maria", "Add account")))
        ComposeNodes.click(activity.window.decorView, "maria")
        val root = chooseUnits(activity) as RootController

        // Logging out of "maria" from the settings leaves "demo" listed; choosing it logs in.
        root.openPage(RootController.PAGE_SETTINGS, null)
        // Settings is opened directly through the root controller; this waits until its "Log out"
        // text is shown.
        settle(200) { "Log out" in ComposeNodes.texts(activity.window.decorView) }
        ComposeNodes.click(activity.window.decorView, "Log out")
        settle()
        ComposeNodes.clickTag(activity.window.decorView, "logout")
        settle()
        // The last confirmation sits in a dialog with its own window, so that dialog's decor view
        // is searched instead of the activity's.
        ComposeNodes.click(ShadowDialog.getLatestDialog().window!!.decorView, "Log out")
        waitFor<LoginModeController>(activity)
        val listed = ComposeNodes.texts(activity.window.decorView)
        assertTrue("demo" in listed && "maria" !in listed)
        ComposeNodes.click(activity.window.decorView, "demo")
        assertTrue(chooseUnits(activity) is RootController)
        // The current account stored after choosing from the list must be demo, not the logged-out
        // maria.
        assertEquals("demo", activity.appComponent.sessionRepository().getCurrentAccount().second)
    }

    @Test
    fun aRefusedSessionLeadsToTheLogInForm() {
        val activity = start(deepLink("demo-hash"))
        val root = chooseUnits(activity) as RootController
        server.expireSessions()
        // Reads the presenter's private listenEvents field by reflection and runs one listen call.
        // The refused session is therefore met at once, after the server has expired all sessions.
        val listen = root.presenter.javaClass.getDeclaredField("listenEvents").apply { isAccessible = true }.get(root.presenter)
        (listen as ListenEventsUseCase).listen(true, 60_000).execute()
        // waitFor returns the top controller even if the wait ran out, so this type check is what
        // fails.
        assertTrue(waitFor<LoginModeController>(activity) is LoginModeController)
    }
}
