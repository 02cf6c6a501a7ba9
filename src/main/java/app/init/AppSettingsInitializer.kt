/*
 * Sets startup defaults on the map settings and scope singletons: clustering, traffic and
 * satellite off, rulers and labels on, an empty user id, and fixed map, style and API addresses.
 */
package app.init

import appstate.AppState
import buildinfo.AppAttributes
import mapconfig.MapSettings
import mapconfig.ScopeHolder

class AppSettingsInitializer : Initializer {

    override fun initialize() {
        val settings: MapSettings = MapSettings
        settings.setClustering(false)
        settings.setRulersVisible(true)
        settings.setTrafficVisible(false)
        settings.setLabelsVisible(true)
        settings.setSatelliteEnabled(false)
        AppState.setUserId("")
        val scopeHolder: ScopeHolder = ScopeHolder
        scopeHolder.setMapUrl("https://map.tracking.example")
        scopeHolder.setStyleUrl("https://hosting.wialon.com/zskins/brand_0/mobile/wialon/style.css")
        scopeHolder.setApiUrl("https://hst-api.wialon.com/")
        val videoApiUrl: String? = AppAttributes.VIDEO_API_URL
        // Optional build attributes are applied only when non-null and non-empty, so an absent
        // value leaves the existing setting in place; the video address feeds both video fields.
        if (videoApiUrl != null && videoApiUrl.length > 0) {
            scopeHolder.setVideoApiUrl(videoApiUrl)
            scopeHolder.setVideoUrl(videoApiUrl)
        }
        val placesUrl: String? = AppAttributes.PLACES_URL
        if (placesUrl != null && placesUrl.length != 0) {
            settings.setPlacesUrl(placesUrl)
        }
        val geocodeUrl: String? = AppAttributes.GEOCODE_URL
        if (geocodeUrl != null && geocodeUrl.length != 0) {
            settings.setGeocodeUrl(geocodeUrl)
        }
    }
}
