package bn

/**
 * Sends core/batch to the tracking server at [baseUrl] in the session [sid].
 */
interface BatchApi {
    fun execute(baseUrl: String, request: BatchRequest, sid: String): BatchResponse
}
