/*
 * Drives the reports page end to end under Robolectric: a test logs in through AppRun, switches
 * the bottom navigation to the reports page and works its controls by clicking views and picking
 * list rows. It then checks labels, the built PDF's raw text and the "Analytics" log. Every helper
 * reads the lateinit activity, so openReports or AppRun.logIn must run first. Waits go through
 * settle with a condition on either the activity router's top controller or the reports page in
 * the root's single child router. Server data is shaped through the rule's server, for example by
 * adding a position message dated now before the page opens.
 */
package app.reports

import app.alert.dispatchEvent
import android.content.Intent
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import app.events.EventObservable
import app.events.EventType
import app.root.RootPresenter
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.model.LinkTapEvent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import com.shockwave.pdfium.PdfDocument
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.SimpleTimeZone
import mapconfig.ScopeHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    /**
     * The rule supplies the server and app run for each test, and the server getter and the AppRun
     * calls below read from it.
     */
    @get:Rule
    val standIn = AppRun.StandIn()

    /**
     * A getter rather than a stored value, so each access asks the rule for its current server.
     */
    private val server get() = standIn.server
    /**
     * Set by openReports or by a test's own AppRun.logIn call; any helper used before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Sets the device to 24-hour time, so time labels and pickers that follow this setting
        // show forms such as "00:00", "23:59" and "10:30", which the tests compare against.
        android.provider.Settings.System.putString(
            org.robolectric.RuntimeEnvironment.getApplication().contentResolver, android.provider.Settings.System.TIME_12_24, "24"
        )
    }

    /**
     * Delegates to AppRun.settle with 40 rounds by default and a condition that is constantly
     * false, so a call with no condition has nothing that is met early.
     */
    private fun settle(times: Int = 40, condition: () -> Boolean = { false }) = AppRun.settle(times, condition)

    /** Logs in and opens the reports page; waits until a template and an object are chosen. */
    private fun openReports(): ReportFragment {
        activity = AppRun.logIn()
        // Item id 2 opens the reports page, which page() casts to ReportFragment.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = 2
        // The page and its view appear only after some rounds, so a missing view counts as not
        // ready; the wait ends once the object label has moved off "Not selected", which means the
        // page has chosen a default object.
        settle(400) { page().view?.let { text(page(), R.id.itemName) != "Not selected" } == true }
        return page()
    }

    /**
     * single() throws unless the root has exactly one child router, and the cast fails if that
     * router's top page is not the reports page.
     */
    private fun page() = AppRun.root(activity).childRouters.single().backstack.last().controller as ReportFragment

    /**
     * Pickers and the PDF viewer are looked up here, on the activity's own router, rather than
     * inside the root's page router.
     */
    private fun top(): Controller = activity.router.backstack.last().controller

    private fun text(c: Controller, id: Int) = c.view!!.findViewById<TextView>(id).text.toString()

    private fun click(c: Controller, id: Int) {
        // settle runs after the click so that whatever the click starts has been handled before
        // the caller asserts.
        c.view!!.findViewById<View>(id).performClick()
        settle()
    }

    /** Taps the row of a picker's list that shows [name]. */
    private fun pickRow(name: String) {
        val list = top().view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Redefined as a function so that each call reads the list's current children; a
        // RecyclerView has child views only for bound rows, so a row that is off screen is not
        // found.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.nameTextView).text == name }
        // The picker fills its list asynchronously, so this waits up to 200 rounds for the row;
        // the !! below fails if it never appears.
        settle(200) { row() != null }
        row()!!.performClick()
        settle()
    }

    private fun checked(name: String): Boolean {
        val list = top().view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads the row's check-mark visibility with no wait; first throws NoSuchElementException
        // when no bound row shows the name, so the list must already be filled.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.nameTextView).text == name }
            .findViewById<View>(R.id.checkImageView).visibility == View.VISIBLE
    }

    /** Builds and waits for the PDF screen; returns the PDF's text. */
    private fun build(report: ReportFragment): String {
        click(report, R.id.buildButton)
        // A successful build pushes the PDF viewer onto the activity router; the wait is up to 400
        // rounds.
        settle(400) { top() is PdfViewerFragment }
        val pdf = top().view!!.findViewById<PDFView>(R.id.pdfView).loadedFile!!
        // ISO-8859-1 maps each byte to exactly one char, so binary PDF content reads without
        // decode errors and ASCII parts such as "%PDF-1.4", MediaBox and link URIs remain
        // searchable as text.
        return pdf.readText(Charsets.ISO_8859_1)
    }

    /**
     * Adds a message for the unit stamped with the current time in epoch seconds, with the
     * latitude as "y" and the longitude as "x"; messageNow(101, 47.3770, 8.5418) therefore gives
     * today's report a position at y 47.377, x 8.5418.
     */
    private fun messageNow(unitId: Long, lat: Double, lon: Double) = server.addMessage(unitId, JsonParser.parseString(
        """{"t": ${System.currentTimeMillis() / 1000}, "pos": {"y": $lat, "x": $lon, "s": 20, "c": 0, "z": 400, "sc": 9}, "p": {}}"""
    ).asJsonObject)

    private fun post(event: EventType) {
        // The root presenter's event observable is a private field named "subscriber" declared on
        // RootPresenter's superclass, so it is read by reflection and its post stands in for an
        // event delivered through the app.
        val presenter = AppRun.root(activity).presenter
        (RootPresenter::class.java.superclass.getDeclaredField("subscriber").apply { isAccessible = true }
            .get(presenter) as EventObservable).post(event)
        settle()
    }

    @Test
    fun buildsTheReportOfThePickedTemplateObjectAndOrientation() {
        // A message dated now makes sure unit 101, shown as "Truck 1", has data in today's report.
        messageNow(101, 47.3770, 8.5418)
        val report = openReports()
        assertEquals("Trips", text(report, R.id.templateName))

        click(report, R.id.templateButton)
        // The picker opens with the current template checked.
        assertTrue(checked("Trips"))
        pickRow("Geofence visits")
        assertEquals("Geofence visits", text(report, R.id.templateName))
        // Choosing a template also chooses a default object for it, so the object label changes
        // with no second pick.
        assertEquals("Depot", text(report, R.id.itemName))

        click(report, R.id.itemPickButton)
        assertTrue(top() is ObjectPickerFragment<*>)
        assertTrue(checked("Depot"))
        pickRow("Depot")

        click(report, R.id.orientationButton)
        // The orientation dialog is pushed on the report page's own router, not on the activity
        // router that top() reads; the album radio button selects landscape.
        val dialog = report.router.backstack.last().controller
        dialog.view!!.findViewById<View>(R.id.albumRadioButton).performClick()
        click(dialog, R.id.confirmButton)
        assertEquals("Landscape", text(report, R.id.orientationText))

        val pdf = build(report)
        assertTrue(pdf.startsWith("%PDF-1.4"))
        // The PDF string literal carries the template and object names, which confirms the picked
        // pair reached the server.
        assertTrue(pdf, pdf.contains("(Geofence visits: Depot)"))
        assertTrue(pdf.contains("Truck 1") && !pdf.contains("Van 2"))
        // 842 by 595 points is A4 with its long side horizontal, which confirms the landscape
        // choice reached the built document.
        assertTrue(pdf.contains("/MediaBox [0 0 842 595]"))
        // Each picker step logs one event, and a single build logs one report_execute line for
        // each parameter: type, orientation and days.
        assertTrue(ShadowLog.getLogsForTag("Analytics").map { it.msg }.containsAll(listOf(
            "event: report_type null null", "event: report_unit_change null null", "event: report_orientation_menu null null",
            "event: report_execute report_type avl_geozone", "event: report_execute orientation_type landscape", "event: report_execute days 0"
        )))
    }

    @Test
    fun objectPickerFiltersTheTemplatesObjects() {
        val report = openReports()
        click(report, R.id.templateButton)
        pickRow("Site visits")
        // The "Site visits" template picks the "Sites" object by default.
        assertEquals("Sites", text(report, R.id.itemName))
        click(report, R.id.itemPickButton)
        pickRow("[ Sites ]")
        click(report, R.id.templateButton)
        // Switching back to Trips restores "Truck 1" as the checked object, as the assert below
        // shows.
        pickRow("Trips")
        click(report, R.id.itemPickButton)
        val picker = top()
        assertTrue(checked("Truck 1"))
        (picker.view!!.findViewById<android.view.ViewGroup>(R.id.searchView).getChildAt(0) as android.widget.EditText).setText("van")
        settle()
        val list = picker.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Only bound rows are children, so this list is what the filtered picker shows.
        assertEquals(listOf("Van 2"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() })
        pickRow("Van 2")
        assertEquals("Van 2", text(report, R.id.itemName))
    }

    private fun preset(report: ReportFragment, id: Int): Pair<String, String> {
        click(report, R.id.moreButton)
        // Robolectric keeps the most recently shown PopupMenu, and its click listener is called
        // directly with the item, as a tap on that item would do.
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(id))
        settle(5)
        // Returns the from and to date labels, which the interval test compares as pairs.
        return text(report, R.id.fromDateLabel) to text(report, R.id.toDateLabel)
    }

    @Test
    fun intervalPresetsFollowTheServerDayAcrossMonthAndYearEnds() {
        val report = openReports()
        // A fixed zone of UTC+3 with no daylight saving places the server's day ahead of the UTC
        // day near midnight, so each preset must use the server date.
        val zone = SimpleTimeZone(3 * 3600_000, "UTC+3")
        // 1 January 2027, 01:30 at the server (31 December 22:30 UTC), a Friday.
        report.showServerTime(ServerTime(1798756200L, zone))
        // "today" gives 1 January at the server, not 31 December as in UTC.
        assertEquals(" | 01 Jan 2027" to " | 01 Jan 2027", preset(report, R.id.today))
        assertEquals(" | 31 Dec 2026" to " | 31 Dec 2026", preset(report, R.id.yesterday))
        // With Friday 1 January as today, the current week would start on Monday 28 December, so
        // "week" gives the previous full Monday-to-Sunday week, 21 to 27 December.
        assertEquals(" | 21 Dec 2026" to " | 27 Dec 2026", preset(report, R.id.week))
        // "month" gives the whole previous calendar month, which here lies in the previous year.
        assertEquals(" | 01 Dec 2026" to " | 31 Dec 2026", preset(report, R.id.month))
        // Presets cover whole days, from 00:00 on the first day to 23:59 on the last.
        assertEquals("00:00", text(report, R.id.fromDateValue))
        assertEquals("23:59", text(report, R.id.toDateValue))
        // 31 March 2027, 12:00 at the server: the previous month is February.
        report.showServerTime(ServerTime(1806483600L, zone))
        // 2027 is not a leap year, so the previous month ends on the 28th.
        assertEquals(" | 01 Feb 2027" to " | 28 Feb 2027", preset(report, R.id.month))
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "event: report_interval_preset datePeriod month" })
    }

    @Test
    fun customIntervalCannotEndBeforeItStarts() {
        val report = openReports()
        click(report, R.id.fromDateValue)
        var picker = report.router.backstack.last().controller
        assertTrue(picker is TimeDatePickerDialog<*>)
        // Sets the start time to 10:30 on the picker before confirming.
        picker.view!!.findViewById<TimePicker>(R.id.timePicker).apply { hour = 10; minute = 30 }
        click(picker, R.id.confirmButton)
        assertEquals("10:30", text(report, R.id.fromDateValue))

        click(report, R.id.toDateValue)
        picker = report.router.backstack.last().controller
        val time = picker.view!!.findViewById<TimePicker>(R.id.timePicker)
        time.hour = 9
        // An end before the start on the same day snaps back to the start.
        assertEquals(10 to 30, time.hour to time.minute)
        click(picker, R.id.confirmButton)
        assertEquals("10:30", text(report, R.id.toDateValue))
        // The snapped end also keeps the start's date.
        assertEquals(text(report, R.id.fromDateLabel), text(report, R.id.toDateLabel))

        // A start after the end moves the end with it.
        click(report, R.id.fromDateValue)
        picker = report.router.backstack.last().controller
        picker.view!!.findViewById<TimePicker>(R.id.timePicker).apply { hour = 11; minute = 0 }
        click(picker, R.id.confirmButton)
        // Moving the start to 11:00, past the 10:30 end, moves the end to the same time.
        assertEquals("11:00" to "11:00", text(report, R.id.fromDateValue) to text(report, R.id.toDateValue))
    }

    @Test
    fun lastSelectionIsRestoredOnTheNextVisit() {
        val report = openReports()
        click(report, R.id.templateButton)
        pickRow("Fleet messages")
        assertEquals("Fleet", text(report, R.id.itemName))
        click(report, R.id.orientationButton)
        val dialog = report.router.backstack.last().controller
        dialog.view!!.findViewById<View>(R.id.albumRadioButton).performClick()
        click(dialog, R.id.confirmButton)
        click(report, R.id.buildButton)
        // Fleet messages has no data here, so the page shows its noData view in place of opening
        // the viewer.
        settle(200) { page().view!!.findViewById<View>(R.id.noData).visibility == View.VISIBLE }

        // Leaving for page 0 and coming back creates a new reports page, so the checks below test
        // restoration rather than the old instance.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = 0
        settle()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = 2
        // The wait needs a new instance whose object label reads "Fleet" before the template and
        // orientation labels are compared.
        settle(400) { page() !== report && page().view?.let { text(page(), R.id.itemName) == "Fleet" } == true }
        assertEquals("Fleet messages", text(page(), R.id.templateName))
        assertEquals("Landscape", text(page(), R.id.orientationText))
    }

    @Test
    fun reportsOpenPresetForAUnitOrGroupAndInterval() {
        activity = AppRun.logIn()
        val root = AppRun.root(activity)
        // Opens unit 101's details through the activity's event dispatch, as the monitoring screen
        // would.
        activity.dispatchEvent(app.monitoring.MonitoringContainerController.ShowUnitDetails(101, "Truck 1", null))
        // Unit details sit inside nested child routers, so this flattens a controller and every
        // controller on its child routers' back stacks, depth first.
        fun details(c: com.bluelinelabs.conductor.Controller): List<com.bluelinelabs.conductor.Controller> =
            listOf(c) + c.childRouters.flatMap { r -> r.backstack.flatMap { details(it.controller) } }
        // A lambda, so each call searches the current router tree; it returns the last unit
        // details controller found, or null.
        val unit = { activity.router.backstack.flatMap { details(it.controller) }.filterIsInstance<app.unitdetails.UnitDetailsController>().lastOrNull() }
        settle(400) { unit()?.view != null }
        settle()
        // Unit details put their onboarding over the root screen the first time.
        if (top() !== root) activity.router.popCurrentController()
        // "Make report" in the unit's menu.
        unit()!!.presenter.reportFromMenu(listOf(101L, null))
        // Safe casts read the root's page router directly, because page() would throw while a
        // different page is on top.
        settle(400) { (root.childRouters.single().backstack.lastOrNull()?.controller as? ReportFragment)?.view?.let { text(page(), R.id.itemName) == "Truck 1" } == true }
        assertEquals("Trips", text(page(), R.id.templateName))

        val navigator = activity.appComponent.navigationHandler()
        navigator.openItemList(listOf(null, 201L))
        settle(400) { page().view?.let { text(page(), R.id.itemName) == "Fleet" } == true }
        assertEquals("Fleet messages", text(page(), R.id.templateName))

        // 16 December 2025, 00:00 to 23:59 UTC: the day of the seed's messages.
        navigator.showReportSettings(ReportSettings(listOf(101L, null), 1765843200000L, 1765929599999L))
        settle(400) { text(page(), R.id.itemName) == "Truck 1" }
        assertEquals("Trips", text(page(), R.id.templateName))
        assertEquals(" | 16 Dec 2025", text(page(), R.id.fromDateLabel))
        // The report for the given day counts that day's messages, and the line checks both the
        // interval text and the count.
        assertTrue(build(page()).contains("2025-12-16 00:00 - 2025-12-16 23:59, messages: 7"))
    }

    @Test
    fun waitingReportIsFetchedWhenTheServerSaysItIsReady() {
        val report = openReports()
        // Requesting while the report is not yet available leaves the page showing its progress
        // bar, with no viewer.
        report.requestReport()
        settle()
        assertEquals(View.VISIBLE, report.view!!.findViewById<View>(R.id.reportProgressBar).visibility)
        assertFalse(top() is PdfViewerFragment)

        // The build finishes on the server (the session's report), then the server's event arrives.
        val sid = activity.appComponent.sessionRepository().getSessionId()
        // Report execution parameters as JSON, with the interval in epoch seconds, matching the
        // day used by the preset test above.
        val params = """{"reportResourceId":301,"reportTemplateId":1,"reportObjectId":101,"reportObjectSecId":0,"interval":{"from":1765843200,"to":1765929599,"flags":0}}"""
        (URL(ScopeHolder.getApiUrl().trimEnd('/') + "/wialon/ajax.html").openConnection() as HttpURLConnection).run {
            doOutput = true
            outputStream.write("svc=report/exec_report&sid=$sid&params=${URLEncoder.encode(params, "UTF-8")}".toByteArray())
            // Reading responseCode sends the request, and asserting 200 makes sure the server has
            // a report ready before the event is posted.
            assertEquals(200, responseCode)
        }
        // Only the REPORT_READY event makes the waiting page fetch the result and open the viewer.
        post(EventType.REPORT_READY)
        settle(400) { top() is PdfViewerFragment }
        assertTrue(top() is PdfViewerFragment)
    }

    @Test
    fun pdfIsShownItsMapLinksOpenMapsAndItIsShared() {
        messageNow(101, 47.3770, 8.5418)
        val report = openReports()
        val pdf = build(report)
        val viewer = top()
        // The viewer follows the sensor while open.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
        // The viewer's first child is a TextView that shows the loaded file name.
        assertEquals("report.pdf", (viewer.view!!.findViewById<PDFView>(R.id.pdfView).getChildAt(0) as TextView).text.toString())
        val link = Regex("URI \\((https://maps[^)]*)\\)").find(pdf)!!.groupValues[1]

        // With no maps app installed, tapping the link starts a plain ACTION_VIEW of the link
        // itself.
        viewer.view!!.findViewById<PDFView>(R.id.pdfView).linkHandler!!.handleLinkEvent(LinkTapEvent(PdfDocument.Link(link)))
        var started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(link, started.dataString)

        // The device's share sheet.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "android"; name = "Chooser" } })
        // With a maps app, the link's coordinates go to it as a geo: address.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.apps.maps"),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.google.android.apps.maps"; name = "Maps" } })
        viewer.view!!.findViewById<PDFView>(R.id.pdfView).linkHandler!!.handleLinkEvent(LinkTapEvent(PdfDocument.Link(link)))
        started = shadowOf(activity).nextStartedActivity
        assertEquals("com.google.android.apps.maps", started.`package`)
        // The coordinates come from the message added above; 47.3770 prints as 47.377, and the
        // label repeats the pair with a space after the comma.
        assertEquals("geo:47.377,8.5418?q=47.377,8.5418(47.377, 8.5418)", started.dataString)

        click(viewer, R.id.shareButton)
        started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The chooser wraps the actual send intent, whose EXTRA_STREAM is a content URI for
        // report.pdf in the app's cache.
        val send = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://ch.twotrack.twotrackgpstracking/cache/report.pdf", send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
        activity.onBackPressed()
        settle()
        // Leaving the viewer puts the activity back to no-sensor orientation with the root screen
        // on top.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, activity.requestedOrientation)
        assertTrue(top() === AppRun.root(activity))
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { "path_reports" in it.msg })
        assertTrue(ShadowLog.getLogsForTag("Analytics").map { it.msg }.containsAll(listOf(
            "event: report_execute report_type avl_unit", "event: path_report_share null null"
        )))
    }
}
