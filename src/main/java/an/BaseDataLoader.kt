package an

import bn.BatchResponse
import bn.ResponseParser
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.Event
import yn.EventsParser

/**
 * Reading of tracking-server responses for the data loaders.
 */
abstract class BaseDataLoader {

    /** One batch result together with the parser its request was added with. */
    class BatchItem(val result: JsonElement, val parser: ResponseParser<*>)

    /**
     * The batch's results by request key; each is parsed by [parseResponse] on demand.
     */
    fun parseResponse(response: BatchResponse): Map<String, Any> =
        response.request.items.zip(response.results.toList()) { entry, result ->
            entry.key to BatchItem(result, entry.parser)
        }.toMap()

    /** A batch result parsed by its request's parser; anything else is returned as it is. */
    fun parseResponse(item: Any): Any? = if (item is BatchItem) item.parser.parse(item.result) else item

    /** The events of an events/load response. */
    fun parseResponse(events: JsonElement): List<Event> = EventsParser().parse(events)
}
