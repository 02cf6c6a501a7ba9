package dn

import com.google.gson.JsonElement

/**
 * The tracking server's events/load call; [params] is the JSON of its parameters.
 */
interface EventsApi {
    fun loadEvents(baseUrl: String, params: String, sid: String): JsonElement
}
