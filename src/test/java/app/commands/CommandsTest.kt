/*
 * Robolectric tests that drive the command screens of a logged-in MainActivity against the test
 * rule's server and check what that server records. commands opens the list for the given units;
 * fields and send fill and submit the send screen and read back the message under each field. top
 * finds the controller on top of the router. Each test logs in afresh through commands, so
 * activity is set there before any other helper uses it.
 */
package app.commands

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import fields.FieldView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommandsTest {

    /**
     * The rule supplies the server whose sentCommands the tests read and whose sessions they
     * expire.
     */
    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server
    private lateinit var activity: MainActivity

    /**
     * The last backstack entry is the controller on screen.
     */
    private fun top(): Controller = activity.router.backstack.last().controller

    /**
     * Walks the view tree depth first, so texts come in layout order; buttons are included because
     * they are TextViews.
     */
    private fun texts(group: ViewGroup): List<TextView> =
        (0 until group.childCount).map { group.getChildAt(it) }.flatMap { if (it is TextView) listOf(it) else if (it is ViewGroup) texts(it) else emptyList() }

    /** Opens the commands of [unitIds] as the unit and group menus do; returns the command names listed. */
    private fun commands(vararg unitIds: Long): List<TextView> {
        activity = AppRun.logIn()
        activity.showCommands(CommandsArgs(unitIds))
        val list = AppRun.waitFor<CommandsListController>(activity).view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the list has bound its rows before reading them.
        AppRun.settle(400) { list.childCount > 0 }
        return texts(list)
    }

    private fun fields(): List<FieldView> {
        val container = AppRun.waitFor<CommandSendFragment>(activity).view!!.findViewById<ViewGroup>(R.id.fieldsContainer)
        AppRun.settle(400) { container.childCount > 0 }
        return (0 until container.childCount).map { container.getChildAt(it) as FieldView }
    }

    /** Fills the fields, taps Send and returns the messages shown under the fields. */
    private fun send(vararg values: String): List<String> {
        // With no values, the field lookup is skipped, which suits commands without parameters.
        val fields = if (values.isEmpty()) emptyList() else fields()
        values.forEachIndexed { i, v -> fields[i].editText.setText(v) }
        top().view!!.findViewById<TextView>(R.id.sendButton).performClick()
        AppRun.settle(5)
        // The third child of each FieldView is read as its message, and a hidden one counts as "".
        return fields.map { (it.getChildAt(2) as TextView).let { e -> if (e.visibility == TextView.VISIBLE) e.text.toString() else "" } }
    }

    @Test
    fun unitCommandIsSentOnlyOnceItsFieldsPass() {
        // Unit 101 lists two commands, in this order.
        val listed = commands(101)
        assertEquals(listOf("Engine off", "Set interval"), listed.map { it.text.toString() })
        listed[1].performClick()
        // 5 is below the 10 to 3600 range and "Night shift" has 11 characters, over the limit of
        // 8, so nothing is sent.
        assertEquals(listOf("The value must be from 10.0 to 3600.0", "No more than 8 characters"), send("5", "Night shift"))
        // Empty fields fail the required check before any other check.
        assertEquals(listOf("Fill in this field", "Fill in this field"), send("", ""))
        assertEquals(0, server.sentCommands.size())

        assertEquals(listOf("", ""), send("60", "Night"))
        AppRun.settle(200) { server.sentCommands.size() > 0 }
        // The parameters travel as a JSON string inside the command, with the interval as a
        // number.
        assertEquals("""[{"itemId":101,"commandName":"Set interval","linkType":"","param":"{\"interval\":60,\"label\":\"Night\"}","timeout":0,"flags":0}]""", server.sentCommands.toString())
        // After a send, the screen returns to the list, where the confirmation shows.
        AppRun.settle(100) { top() is CommandsListController }
        assertEquals("The command has been sent", activity.findViewById<TextView>(R.id.errorText).text)
    }

    @Test
    fun groupCommandGoesToTheUnitsThatHaveItAndListsTheOthers() {
        // The units of the seed's group "Fleet": only Truck 1 (101) has "Engine off", which takes no parameters.
        commands(101, 102).first { it.text == "Engine off" }.performClick()
        // Because not every unit has the command, a dialog first names the units left out.
        AppRun.settle(100) { top() is UnitsSelectionFragment }
        val dialog = top()
        AppRun.settle(100) { texts(dialog.view as ViewGroup).any { it.text == "Van 2" } }
        assertEquals(listOf("These units do not support the command", "Van 2", "OK"), texts(dialog.view as ViewGroup).map { it.text.toString() })
        dialog.view!!.findViewById<TextView>(R.id.okButton).performClick()
        AppRun.settle()
        assertTrue(top() is CommandSendFragment)

        assertEquals(emptyList<String>(), send())
        AppRun.settle(200) { server.sentCommands.size() > 0 }
        // Only unit 101 receives the command, with an empty parameter string.
        assertEquals(listOf("101 Engine off ''"), server.sentCommands.map { it.asJsonObject.let { c -> "${c["itemId"]} ${c["commandName"].asString} '${c["param"].asString}'" } })
    }

    @Test
    fun commandTheServerRefusesShowsTheError() {
        commands(101)[1].performClick()
        fields()
        // Expired sessions make the server refuse the next call.
        server.expireSessions()
        send("60", "Night")
        AppRun.settle(200) { top() is CommandsListController }
        assertEquals("The command could not be sent", activity.findViewById<TextView>(R.id.errorText).text)
        // A refused call leaves nothing recorded.
        assertEquals(0, server.sentCommands.size())
    }
}
