package se

/**
 * The address of the tracking server's API (a setting, see the session's server address).
 */
interface UrlHelper {
    fun baseUrl(): String
}
