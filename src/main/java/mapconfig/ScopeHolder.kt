package mapconfig

/**
 * The addresses of the tracking server ("scope") and its services.
 *
 * [setApiUrl] gives the default API address; a server address chosen for the session
 * ([setServerUrl], kept by the settings store under "server_url") takes its place, so a run or a
 * test can point the app at another server.
 */
object ScopeHolder {

    private var apiUrl: String = ""
    private var serverUrl: String? = null
    private var mapUrl: String = ""
    private var styleUrl: String = ""
    private var videoApiUrl: String = ""
    private var videoUrl: String = ""

    fun setApiUrl(url: String) { this.apiUrl = url }

    fun setServerUrl(url: String?) { this.serverUrl = url }

    /** The API address in use. */
    fun getApiUrl(): String = serverUrl?.takeIf { it.isNotEmpty() } ?: apiUrl

    fun getServerName(): String = getApiUrl()

    /** The map service's address; its server tiles are asked for under the API server's host. */
    fun scopeUrl(): String = mapUrl

    /** Key of the current server, for settings kept per server. */
    val currentScope: String get() = getServerName()

    fun setMapUrl(url: String) { this.mapUrl = url }
    fun getMapUrl() = mapUrl

    fun setStyleUrl(url: String) { this.styleUrl = url }
    fun getStyleUrl() = styleUrl

    fun setVideoApiUrl(url: String) { this.videoApiUrl = url }
    fun getVideoApiUrl() = videoApiUrl

    fun setVideoUrl(url: String) { this.videoUrl = url }
    fun getVideoUrl() = videoUrl
}
