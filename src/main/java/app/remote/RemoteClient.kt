/*
 * Sends each Remote API request as a form POST through one OkHttp client and parses the answer
 * with Gson. call reads the whole body and throws RemoteException on a nonzero error; search,
 * download and the batch and events entry points build on post or call. The helpers below build
 * parameters and read answers without throwing on absent fields.
 */
package app.remote

import app.ui.contracts.UnitCardView
import bn.BatchApi
import bn.BatchRequest
import bn.BatchResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dn.EventsApi
import mapconfig.ScopeHolder
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import se.UrlHelper
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/** The tracking server answered {"error": [code]}. */
class RemoteException(val code: Int) : IOException("server error $code")

/**
 * The tracking server's Remote API: every call is a POST of `svc`, `params` (JSON) and `sid` to
 * `<API address>wialon/ajax.html`; the answer is JSON, `{"error": N}` on failure.
 */
@Singleton
class RemoteClient @Inject constructor(private val session: UnitCardView) : BatchApi, EventsApi, UrlHelper {

    private val http = OkHttpClient()

    override fun baseUrl(): String = ScopeHolder.getApiUrl()

    /**
     * Log-in calls pass an empty sid and the server address the user typed, since no session
     * exists yet.
     */
    fun call(svc: String, params: JsonElement = JsonObject(), sid: String = session.getSessionId(), baseUrl: String = baseUrl()): JsonElement {
        // use closes the body as soon as its text is read.
        val json = JsonParser.parseString(post(svc, params, sid, baseUrl).use { it.string() })
        // Only an object answer can carry an error, so arrays such as the core/batch answer pass.
        // Example: {"error": 1} throws RemoteException(1), which the event poll reads as an
        // expired session.
        val error = (json as? JsonObject)?.get("error")?.asInt ?: 0
        if (error != 0) throw RemoteException(error)
        return json
    }

    /** core/search_items: every item of [type] the user sees, by name. */
    fun search(type: String, flags: Int): List<JsonObject> = call(
        "core/search_items",
        json(
            "spec" to json("itemsType" to type, "propName" to "sys_name", "propValueMask" to "*", "sortType" to "sys_name"),
            "force" to 1, "flags" to flags, "from" to 0, "to" to 0
        )
    ).obj()?.get("items").list().mapNotNull { it.obj() }

    /** A call whose answer is a file (report export): written to [file]. */
    fun download(svc: String, params: JsonElement, file: File): File {
        post(svc, params, session.getSessionId(), baseUrl()).use { body -> file.outputStream().use { body.byteStream().copyTo(it) } }
        return file
    }

    private fun post(svc: String, params: JsonElement, sid: String, baseUrl: String) = http.newCall(
        Request.Builder().url(baseUrl.trimEnd('/') + "/wialon/ajax.html")
            .post(FormBody.Builder().add("svc", svc).add("params", params.toString()).add("sid", sid).build())
            .build()
    ).execute().let { response ->
        if (!response.isSuccessful) response.close().also { throw IOException("HTTP ${response.code()}") }
        response.body()!!
    }

    override fun execute(baseUrl: String, request: BatchRequest, sid: String): BatchResponse =
        BatchResponse(request, call("core/batch", request.toJson(), sid, baseUrl).asJsonArray)

    override fun loadEvents(baseUrl: String, params: String, sid: String): JsonElement =
        call("events/load", JsonParser.parseString(params), sid, baseUrl)
}

/** JSON object built from pairs (numbers, strings, booleans, JSON elements, lists of them). */
fun json(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (key, value) -> add(key, toJson(value)) }
}

/**
 * Example: listOf(1, "a", null) gives [1,"a",null]; strings and other types, a Map included,
 * become their toString() text.
 */
fun toJson(value: Any?): JsonElement = when (value) {
    null -> com.google.gson.JsonNull.INSTANCE
    is JsonElement -> value
    is Number -> com.google.gson.JsonPrimitive(value)
    is Boolean -> com.google.gson.JsonPrimitive(value)
    is Iterable<*> -> com.google.gson.JsonArray().apply { value.forEach { add(toJson(it)) } }
    else -> com.google.gson.JsonPrimitive(value.toString())
}

/**
 * Each reader gives null or an empty list for a missing or wrongly shaped field, leaving callers
 * to pick a default or !!. long and double take only JSON numbers; str takes any primitive, so 5
 * reads as "5".
 */
fun JsonElement?.obj(): JsonObject? = this?.takeIf { it.isJsonObject }?.asJsonObject
fun JsonElement?.list(): List<JsonElement> = this?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()
fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.long(name: String): Long? = get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong
fun JsonObject.double(name: String): Double? = get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble
