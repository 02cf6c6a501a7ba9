package app.monitoring

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.monitoring2.UnitsFragment
import com.bluelinelabs.conductor.Controller
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import mapconfig.ScopeHolder

/** Logs in and reaches the monitoring card; finds its pages and views, and asks the stand-in what it keeps. */
object CardRun {

    /** The app's reader of the server's event feed (one for the app). */
    private var events: app.background.ListenEventsUseCase? = null

    fun logIn(): MainActivity = AppRun.logIn().also { activity ->
        AppRun.settle(400) { units(activity)?.view != null && units(activity)!!.unitsAdapter.itemCount > 0 }
        AppRun.settle(50)
        events = app.monitoring2.MonitoringUnitsPresenter::class.java.getDeclaredField("listenEvents").apply { isAccessible = true }
            .get(units(activity)!!.presenter) as app.background.ListenEventsUseCase
    }

    fun controllers(c: Controller): List<Controller> = listOf(c) + c.childRouters.flatMap { r -> r.backstack.flatMap { controllers(it.controller) } }

    inline fun <reified T : Controller> find(activity: MainActivity): T? =
        activity.router.backstack.flatMap { controllers(it.controller) }.filterIsInstance<T>().lastOrNull()

    fun card(activity: MainActivity): MonitoringCardController = find(activity)!!

    fun units(activity: MainActivity): UnitsFragment? = find(activity)

    /** The page on top of the card (units, groups, summary or unit details). */
    fun page(activity: MainActivity): Controller? = card(activity).childRouters.single().backstack.lastOrNull()?.controller

    fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun <T : View> view(v: View, type: Class<T>, text: String): T? = when {
        type.isInstance(v) && v is TextView && v.text.toString() == text -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { view(v.getChildAt(it), type, text) }
        else -> null
    }

    fun tab(activity: MainActivity, title: String) {
        view(activity.window.decorView, MaterialButton::class.java, title)!!.performClick()
        AppRun.settle(100)
    }

    /** The units the stand-in keeps monitored for the seed's user (a fresh session's unit list). */
    fun monitoredOnServer(): List<Long> {
        val sid = call("core/use_auth_hash", """{"authHash":"demo-hash"}""", "").asJsonObject.get("eid").asString
        val spec = """{"spec":[{"type":"type","data":"avl_unit","flags":1,"mode":0}]}"""
        return (call("core/update_data_flags", spec, sid) as JsonArray).map { it.asJsonObject.get("i").asLong }
    }

    private fun call(svc: String, params: String, sid: String) = (URL(ScopeHolder.getApiUrl().trimEnd('/') + "/wialon/ajax.html").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        outputStream.write("svc=$svc&params=${URLEncoder.encode(params, "UTF-8")}&sid=$sid".toByteArray())
        JsonParser.parseString(inputStream.reader().readText())
    }

    /** Lets the app read the server's event feed every 100 ms instead of every 10 s. */
    fun fastEvents() {
        events!!.listen(true, 100).execute()
    }

    fun message(speed: Int): JsonObject = JsonParser.parseString(
        """{"t":${System.currentTimeMillis() / 1000},"pos":{"x":8.54,"y":47.37,"s":$speed,"c":90,"z":400,"sc":9},"p":{}}"""
    ).asJsonObject
}
