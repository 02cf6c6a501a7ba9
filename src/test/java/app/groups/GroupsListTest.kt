/*
 * Drives the monitoring card into its group view through the card's popup menu and checks the
 * groups list against the server's seed data: group rows with their unit counts, a group opened to
 * its units, the search field filtering by name, a unit opening its details, and a swipe that
 * removes the group's units from the server's monitored set. showGroups must run after
 * CardRun.logIn, because it needs the card's menu button on screen. It also records the menu
 * popup, so that the later tip check can tell the two popups apart.
 */
package app.groups

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.monitoring.CardRun
import app.unitdetails.UnitDetailsController
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.ComposeNodes
import com.jalberix.wialon.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupsListTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server

    /**
     * The popup opened by showGroups, kept so that a popup shown afterwards can be checked to be a
     * different one.
     */
    private var menu: android.widget.PopupWindow? = null

    private fun showGroups(activity: MainActivity): GroupsFragment {
        activity.findViewById<View>(R.id.openMonitoringMenu).performClick()
        // Robolectric's shadow application reports the most recently shown PopupWindow, which at
        // this point is the card menu that the click just opened.
        menu = shadowOf(activity.application).latestPopupWindow
        menu!!.contentView.findViewById<View>(R.id.switchToGroupView).performClick()
        // Waits until a shown TextView reads "Fleet", so the groups page has drawn its rows before
        // the page is read from the card's router.
        AppRun.settle(200) { "Fleet" in CardRun.texts(activity.window.decorView) }
        // The cast fails the test if the card's top page is not the groups page.
        return CardRun.page(activity) as GroupsFragment
    }

    @Test
    fun groupsListShowsTheServersGroupsWithTheirUnits() {
        val activity = CardRun.logIn()
        val groups = showGroups(activity)
        val screen = activity.window.decorView
        // The collected texts are passed as the assertion message, so a failure shows what the
        // screen held.
        assertTrue(CardRun.texts(screen).toString(), CardRun.texts(screen).containsAll(listOf("Fleet", "2 units")))
        // The one-time tip about the group icons.
        val tip = shadowOf(activity.application).latestPopupWindow
        // An identity comparison with the recorded menu: the latest popup must be a new one, and
        // it must be showing.
        assertTrue(tip !== menu && tip.isShowing)

        val list = groups.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // 201 is the group row's item id. findViewHolderForItemId only finds a row that is laid
        // out and has that id, and the !! fails the test otherwise.
        list.findViewHolderForItemId(201)!!.itemView.performClick()
        AppRun.settle(50)
        // The group's units are drawn as Compose text, so they are read with ComposeNodes;
        // CardRun.texts only walks TextViews.
        assertTrue(ComposeNodes.texts(screen).toString(), ComposeNodes.texts(screen).containsAll(listOf("Truck 1", "Van 2")))

        // The search field filters the groups by name; none found shows the hint.
        val search = activity.findViewById<EditText>(R.id.itemSearchField)
        search.setText("zz")
        AppRun.settle(50)
        assertTrue(CardRun.texts(groups.view!!).toString(), "No groups found" in CardRun.texts(groups.view!!))
        // Clearing the search brings the full list back before the unit row is looked up.
        search.setText("")
        AppRun.settle(50)

        // Taps the row with item id 101 if a holder has that id; otherwise it clicks the list's
        // first ComposeView child, and first throws if there is none.
        list.findViewHolderForItemId(101)?.itemView?.performClick()
            ?: (0 until list.childCount).map { list.getChildAt(it) }.first { it is androidx.compose.ui.platform.ComposeView }.performClick()
        AppRun.settle(100)
        assertTrue(CardRun.find<UnitDetailsController>(activity) != null)
    }

    @Test
    fun swipingAGroupTakesItsUnitsOffTheServersMonitoredUnits() {
        val activity = CardRun.logIn()
        val groups = showGroups(activity)
        val adapter = groups.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as GroupsAdapter
        // onItemDismiss takes an adapter position, so the position of the row with id 201 is
        // looked up first; first throws if no row has that id.
        adapter.onItemDismiss((0 until adapter.itemCount).first { adapter.getItemId(it) == 201L })
        AppRun.settle(100)
        // Read back from the server over HTTP: an empty list after dismissing group 201 means
        // every monitored unit belonged to that group.
        assertEquals(emptyList<Long>(), CardRun.monitoredOnServer())
    }
}
