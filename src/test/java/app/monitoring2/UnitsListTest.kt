/*
 * Tests the monitoring card's units list against the server's seed units 101 and 102. It covers
 * live speeds from the event feed, swipe removal that updates the server's monitored set, and the
 * dialog that offers a unit back when the list is shown again. It also covers refetching with
 * progress events and addresses kept per unit. CardRun.fastEvents is called after messages are
 * added, so that the feed is polled often enough for the waits. Rows are looked up by adapter item
 * id, not by position.
 */
package app.monitoring2

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.monitoring.CardRun
import app.monitoring.MonitoringContainerController
import app.unitdetails.UnitDetailsController
import ch.twotrack.twotrackgpstracking.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UnitsListTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server

    @Test
    fun unitsListShowsTheMonitoredUnitsLiveAndKeepsTheSetOnTheServer() {
        val activity = CardRun.logIn()
        val screen = activity.window.decorView
        val units = CardRun.units(activity)!!
        // The seed's speeds are 55 for Truck 1 and 0 for Van 2.
        assertTrue(ComposeNodes.texts(screen).toString(), ComposeNodes.texts(screen).containsAll(listOf("Truck 1", "55 km/h", "Van 2", "0 km/h")))

        // A new message of Truck 1 reaches its card through the server's event feed.
        server.addMessage(101, CardRun.message(80))
        CardRun.fastEvents()
        AppRun.settle(200) { "80 km/h" in ComposeNodes.texts(screen) }
        assertTrue(ComposeNodes.texts(screen).toString(), "80 km/h" in ComposeNodes.texts(screen))

        // A swipe takes Van 2 off the list and off the server's monitored units.
        val adapter = units.unitsAdapter
        // onItemDismiss takes a position, so the row with item id 102 is located first.
        adapter.onItemDismiss((0 until adapter.itemCount).first { adapter.getItemId(it) == 102L })
        AppRun.settle(100)
        // Checked on the server through a fresh session, not only in the adapter.
        assertEquals(listOf(101L), CardRun.monitoredOnServer())
        assertFalse("Van 2" in ComposeNodes.texts(screen))

        // Opened again, the list offers the server's unit it does not hold.
        CardRun.tab(activity, "Summary")
        CardRun.tab(activity, "Units")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.settle(100)
        assertEquals(setOf(101L, 102L), CardRun.monitoredOnServer().toSet())

        // A tap on a unit opens its details on the card.
        val list = CardRun.units(activity)!!
        // The units page is looked up again after the tab switch, and the wait lasts until its
        // adapter has rows.
        AppRun.settle(200) { list.unitsAdapter.itemCount > 0 }
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
        // then fails the test.
        list.view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(ch.twotrack.twotrackgpstracking.R.id.unitsRecyclerView)
            .findViewHolderForAdapterPosition((0 until list.unitsAdapter.itemCount).first { list.unitsAdapter.getItemId(it) == 101L })!!
            .itemView.performClick()
        AppRun.settle(100)
        assertTrue(CardRun.find<UnitDetailsController>(activity) != null)
    }

    @Test
    fun aMessageOfAUnitTakenOffTheListLeavesTheOthersLive() {
        val activity = CardRun.logIn()
        val screen = activity.window.decorView
        val adapter = CardRun.units(activity)!!.unitsAdapter
        // Removes Van 2 first, so that its later message arrives for a unit the list no longer
        // holds.
        adapter.onItemDismiss((0 until adapter.itemCount).first { adapter.getItemId(it) == 102L })
        AppRun.settle(100)
        // Van 2, no longer stored, still reports; Truck 1's message comes in the same poll.
        server.addMessage(102, CardRun.message(30))
        server.addMessage(101, CardRun.message(80))
        CardRun.fastEvents()
        AppRun.settle(200) { "80 km/h" in ComposeNodes.texts(screen) }
        // Truck 1's speed must still update despite the removed unit's message in the same poll.
        assertTrue(ComposeNodes.texts(screen).toString(), "80 km/h" in ComposeNodes.texts(screen))
    }

    @Test
    fun unitsAreFetchedAgainWhenTheListIsShownAgainWithTheProgressOnThenOff() {
        val activity = CardRun.logIn()
        val screen = activity.window.decorView
        val progress = mutableListOf<Boolean>()
        // Records every progress-bar visibility event sent through the activity's shared state.
        activity.sharedState.addListener { if (it is MonitoringContainerController.OnChangeProgressBarState) progress += it.visible }
        // Renames the second seed unit directly in the server's state; the app shows the new name
        // only if it fetches again.
        server.state.getAsJsonArray("items")[1].asJsonObject.addProperty("nm", "Van 7")
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Leaving the monitoring page and coming back is what triggers the new fetch.
        bar.selectedItemId = 6
        AppRun.settle(50)
        bar.selectedItemId = 0
        AppRun.settle(200) { "Van 7" in ComposeNodes.texts(screen) }
        assertTrue(ComposeNodes.texts(screen).toString(), "Van 7" in ComposeNodes.texts(screen))
        // Exactly one progress cycle: shown, then hidden.
        assertEquals(listOf(true, false), progress)
    }

    @Test
    fun everyCardOfTheListKeepsItsAddress() {
        val activity = CardRun.logIn()
        // Reads the unit ids that have an address in the card view model's current state.
        val addresses = { CardRun.units(activity)!!.unitsAdapter.unitCardViewModel.addresses.value.addressesByUnitId.keys }
        AppRun.settle(200) { addresses().containsAll(listOf(101L, 102L)) }
        // Exactly the two seed units, with no extra entries.
        assertEquals(setOf(101L, 102L), addresses())
    }
}
