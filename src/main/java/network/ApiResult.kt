package network

/**
 * The outcome of a call to the tracking server: its [Success] data, or the server's [Error]
 * code (Wialon error codes; 0 when the call itself failed) with a message.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    data class Error(val code: Int, val message: String? = null) : ApiResult<Nothing>()
}
