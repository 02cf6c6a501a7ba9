/*
 * Checks the monitoring card's own controls after CardRun.logIn. The tab buttons and the popup
 * menu switch the card's page and are written to the session repository, and the choice survives a
 * trip to another bottom-navigation item. The search field opens the sliding panel fully without
 * storing that as the panel state. The menu's other entries push controllers onto the activity's
 * router. Each test reads stored state through activity.appComponent.sessionRepository() and finds
 * the shown page with CardRun.page.
 */
package app.monitoring

import android.view.View
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import analytics.AnalyticsController
import app.groups.GroupsFragment
import app.monitoring2.UnitsFragment
import ch.twotrack.twotrackgpstracking.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.ComposeNodes
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import loginscreen.LoginScreenController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.GeoFencesFragment

@RunWith(RobolectricTestRunner::class)
class MonitoringCardTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server

    /**
     * Opens the card's popup menu and clicks the item with the given id in the latest popup's
     * content. It then settles, so the page switch is done before the caller asserts.
     */
    private fun menu(activity: MainActivity, item: Int) {
        activity.findViewById<View>(R.id.openMonitoringMenu).performClick()
        shadowOf(activity.application).latestPopupWindow.contentView.findViewById<View>(item).performClick()
        AppRun.settle(100)
    }

    @Test
    fun tabsAndListViewAreSavedAndComeBackWithTheMonitoringPage() {
        val activity = CardRun.logIn()
        val session = activity.appComponent.sessionRepository()
        CardRun.tab(activity, "Summary")
        assertTrue(CardRun.page(activity) is GeoFencesFragment)
        // The chosen tab is stored in the session repository, not only shown.
        assertEquals(MonitoringCardSettingsDomain.Tab.SUMMARY, session.getMonitoringCardTab())
        CardRun.tab(activity, "Units")
        assertTrue(CardRun.page(activity) is UnitsFragment)
        menu(activity, R.id.switchToGroupView)
        assertTrue(CardRun.page(activity) is GroupsFragment)
        // Switching to the groups view stores unitsShown as false.
        assertFalse(session.getMonitoringCardSettings().unitsShown)

        val bar = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Leaves for another bottom-navigation item and comes back to item 0; the monitoring page
        // must then return on the groups view, as stored.
        bar.selectedItemId = 6
        AppRun.settle(50)
        bar.selectedItemId = 0
        AppRun.settle(100)
        assertTrue(CardRun.page(activity) is GroupsFragment)
        menu(activity, R.id.switchToUnitView)
        assertTrue(CardRun.page(activity) is UnitsFragment)
        assertTrue(session.getMonitoringCardSettings().unitsShown)
    }

    @Test
    fun searchFiltersTheListWithThePanelFullyOpen() {
        // The user's taps keep the window in touch mode, where a field that loses focus gives it to no
        // other view on the SDK the build targets (35; Robolectric reads the manifest as targeting 24).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val activity = CardRun.logIn()
        // sAlwaysAssignFocus is a private static field of View, so it is read and set through
        // reflection with a null receiver. Turning it off lets a field that loses focus leave
        // focus unassigned, as the comment above describes. The old value is kept and put back at
        // the end of the test.
        val assignFocus = View::class.java.getDeclaredField("sAlwaysAssignFocus").apply { isAccessible = true }
        val assigned = assignFocus.getBoolean(null)
        assignFocus.setBoolean(null, false)
        val panel = activity.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)
        val session = activity.appComponent.sessionRepository()
        // Starts from Opened so that the test can see the search move the panel to FullyOpened.
        panel.setInitialState(SlidingUpLayout.State.Opened)
        AppRun.settle(20)
        val search = activity.findViewById<EditText>(R.id.itemSearchField)
        search.requestFocus()
        AppRun.settle(50)
        assertEquals(SlidingUpLayout.State.FullyOpened, panel.state)
        // Forced open by the search, not kept as the user's position.
        assertEquals(MonitoringCardSettingsDomain.State.HALF_EXPANDED, session.getMonitoringCardSettings().state)
        // Left and tapped again while searching.
        search.clearFocus()
        // Focusing the field a second time after clearing focus must also keep search working,
        // which the filtering below checks.
        search.requestFocus()
        search.setText("van")
        AppRun.settle(50)
        val texts = ComposeNodes.texts(activity.window.decorView)
        assertTrue(texts.toString(), "Van 2" in texts)
        assertFalse("Truck 1" in texts)
        // No unit matches: the list says so.
        search.setText("zzz")
        AppRun.settle(50)
        // The empty-result message is a TextView inside the units page's view, so CardRun.texts
        // reads it here.
        assertTrue(CardRun.texts(CardRun.units(activity)!!.view!!).toString(), "No units found" in CardRun.texts(CardRun.units(activity)!!.view!!))

        // Leaving search mode clears the text and returns the panel to Opened, the state it had
        // before the search forced it open.
        activity.findViewById<View>(R.id.disableSearchMode).performClick()
        AppRun.settle(50)
        assertEquals("", search.text.toString())
        assertEquals(SlidingUpLayout.State.Opened, panel.state)
        assertTrue("Truck 1" in ComposeNodes.texts(activity.window.decorView))
        assignFocus.setBoolean(null, assigned)
    }

    @Test
    fun cardMenuOpensTheItemSelectionAndTheUnitCardConfiguration() {
        val activity = CardRun.logIn()
        menu(activity, R.id.selectItems)
        // The item-selection entry pushes a LoginScreenController onto the activity's router.
        // Popping it returns to the monitoring page before the next menu is opened.
        assertTrue(activity.router.backstack.last().controller is LoginScreenController)
        activity.router.popCurrentController()
        AppRun.settle(50)
        menu(activity, R.id.configureUnitCard)
        assertTrue(activity.router.backstack.last().controller is AnalyticsController)
    }
}
