package bn

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Several tracking-server requests sent as one core/batch call. Each request has a key under
 * which its result is read back and the parser for that result.
 */
class BatchRequest {

    class Entry(val svc: String, val key: String, val params: JsonObject, val parser: ResponseParser<*>)

    private val entries = ArrayList<Entry>()

    val items: List<Entry>
        get() = entries

    fun add(svc: String, key: String, params: JsonObject, parser: ResponseParser<*>): BatchRequest {
        entries.add(Entry(svc, key, params, parser))
        return this
    }

    /**
     * The core/batch parameters: {"params": [{"svc": ..., "params": {...}}, ...], "flags": 0}.
     */
    fun toJson(): JsonObject = JsonObject().apply {
        add("params", JsonArray().apply {
            entries.forEach { entry ->
                add(JsonObject().apply {
                    addProperty("svc", entry.svc)
                    add("params", entry.params)
                })
            }
        })
        addProperty("flags", 0)
    }
}

/**
 * Turns one request's JSON result into the app's data.
 */
interface ResponseParser<T> {
    fun parse(json: JsonElement): T
}

/**
 * The results of a batch, in the order of the request's entries.
 */
class BatchResponse(val request: BatchRequest, val results: JsonArray)
