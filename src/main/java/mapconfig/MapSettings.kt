/*
 * Holds map display flags and two service addresses in process-wide mutable fields, read and
 * written through getter and setter pairs. Nothing here stores them anywhere else, so they return
 * to the defaults below whenever the process starts again.
 */
package mapconfig

/**
 * Map display defaults and the map service addresses.
 */
object MapSettings {

    private var clustering: Boolean = false
    private var rulersVisible: Boolean = true
    private var trafficVisible: Boolean = false
    private var labelsVisible: Boolean = true
    private var satelliteEnabled: Boolean = false
    private var placesUrl: String = ""
    private var geocodeUrl: String = ""

    /**
     * The fields have no synchronization or volatile marker, so a write on one thread is not
     * guaranteed to be seen at once on another.
     */
    fun setClustering(bool: Boolean) { this.clustering = bool }
    fun isClustering() = clustering

    fun setRulersVisible(bool: Boolean) { this.rulersVisible = bool }
    fun isRulersVisible() = rulersVisible

    fun setTrafficVisible(bool: Boolean) { this.trafficVisible = bool }
    fun isTrafficVisible() = trafficVisible

    fun setLabelsVisible(bool: Boolean) { this.labelsVisible = bool }
    fun isLabelsVisible() = labelsVisible

    fun setSatelliteEnabled(bool: Boolean) { this.satelliteEnabled = bool }
    fun isSatelliteEnabled() = satelliteEnabled

    fun setPlacesUrl(url: String) { this.placesUrl = url }
    fun getPlacesUrl() = placesUrl

    fun setGeocodeUrl(url: String) { this.geocodeUrl = url }
    fun getGeocodeUrl() = geocodeUrl
}
