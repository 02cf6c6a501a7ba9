/*
 * Builds tile addresses for the MapLayer given at construction. getLayerUrl returns the layer's
 * base, and getTileUrl returns a path or query template with {X}, {Y}, {Z} or {G} placeholders, or
 * an empty string for layers neither handles. For Google layers the template starts with &, so it
 * continues the hl query that ends the base. The companion object picks a default layer, lists the
 * offered layers and names them, reading AppState so that Yandex is offered only once a session is
 * ready.
 */
package app.map

import android.content.Context
import android.content.res.Resources
import appstate.AppState
import ch.twotrack.twotrackgpstracking.R
import java.util.Locale
import mapconfig.ScopeHolder
import app.map.MapLayer

class TileUrlProvider(private val layer: MapLayer) {

    /**
     * Maps zoom to the density value sent with Jalberix tiles. For example, 1.2 gives 2 and 3.5
     * gives 5. Zoom above 4 falls to the else branch and also gives 1.
     */
    private fun zoomToLevel(zoom: Float): Int = when {
        zoom <= 1 -> 1
        zoom <= 1.5 -> 2
        zoom <= 2 -> 3
        zoom <= 3 -> 4
        zoom <= 4 -> 5
        else -> 1
    }

    companion object {

        /**
         * Nothing in this class changes it after the initial 1, so getAdfUrl and the
         * JALBERIX_RENDER base both end in adfurl1.
         */
        private var cacheVersion = 1

        fun getCacheVersion(): Int {
            return cacheVersion
        }

        fun getDefaultLayer(layerId: Int?, context: Context): Int {
            val id = layerId ?: MapLayer.JALBERIX_MAPS.id()
            val realTime = id in (1..4)
            val jalberixMaps = id == MapLayer.JALBERIX_MAPS.id()
            val osm = id == MapLayer.OSM.id()
            val yandexMaps = id == MapLayer.YANDEX.id()

            // A null id counts as Jalberix Maps and is returned unchanged, as are ids in 1..4,
            // OSM, and Yandex once a session is ready. An id that is none of these, say 99,
            // becomes Google Maps when BaseMapController reports MAP_GOOGLE as the default type,
            // and Jalberix Maps otherwise.
            return when {
                // Yandex is only used once a session is ready. Until then Jalberix Maps is returned.
                yandexMaps && !AppState.isSessionReady() -> MapLayer.JALBERIX_MAPS.id()
                !realTime && !jalberixMaps && !osm && !yandexMaps ||
                        yandexMaps && !AppState.isSessionReady() -> {
                    when (BaseMapController.getDefaultMapType(context)) {
                        BaseMapController.MapTypeHelper.MapType.MAP_GOOGLE ->
                            MapLayer.GOOGLE_MAPS.id()
                        else ->
                            MapLayer.JALBERIX_MAPS.id()
                    }
                }
                else -> id
            }
        }

        fun getLayerById(layerId: Int): MapLayer {
            // Unknown ids fall back to Jalberix Maps instead of failing.
            return MapLayer.values().firstOrNull { it.id() == layerId } ?: MapLayer.JALBERIX_MAPS
        }

        fun getAvailableLayers(resources: Resources): List<Int> {
            val layerIds = resources.getIntArray(R.array.google_maps_layers_entries)
            // The list keeps the resource order. Ids unknown to MapLayer resolve to Jalberix Maps
            // in getLayerById and so stay in the list.
            return layerIds.filter {
                val layer = getLayerById(it)
                (layer != MapLayer.YANDEX) || (layer == MapLayer.YANDEX && AppState.isSessionReady())
            }
        }

        fun getRenderUrl(sid: String): String = "/avl_render/{X}_{Y}_{G}/$sid.png"

        fun getAdfUrl(baseUrl: String): String = "$baseUrl/adfurl${getCacheVersion()}"

        fun getLayerName(layerType: Int, resources: Resources): String {
            val map_entries = resources.getIntArray(R.array.google_maps_layers_entries)
            val map_values = resources.getStringArray(R.array.google_maps_layers_values)
            val map_type = map_entries.indexOf(layerType)
            // indexOf gives -1 for an absent type, so both an absent type and position 0 give
            // WebGIS. Any other position reads the values array one slot lower: position 3 reads
            // map_values[2]. Position 6 returns the session token instead when the token is not
            // empty.
            return if (map_type <= 0) {
                "WebGIS"
            } else {
                if (map_type == 6 && AppState.getSessionToken().isNotEmpty())
                    AppState.getSessionToken()
                else map_values[map_type - 1]
            }
        }

        fun getMaxZoom(layer: MapLayer) = when (layer) {
            MapLayer.GOOGLE_MAPS,
            MapLayer.GOOGLE_MAPS_SATELLITE,
            MapLayer.GOOGLE_MAPS_TERRAIN,
            MapLayer.GOOGLE_MAPS_HYBRID,
            MapLayer.YANDEX
            -> 20
            else -> 18
        }
    }

    /**
     * level and mapId feed only the Jalberix Maps template, and sid also feeds the render path.
     * For example, sid abc, zoom 1.2 and mapId 7 give
     * /gis_render/{X}_{Y}_{Z}/7/tile.png?density=2&f=512&sid=abc.
     */
    fun getTileUrl(sid: String, zoom: Float, mapId: Long): String {

        val level = zoomToLevel(zoom)
        val scheme =  "&x={X}&y={Y}&z={Z}"

        return when (layer) {
            MapLayer.GOOGLE_MAPS,
            MapLayer.GOOGLE_MAPS_SATELLITE,
            MapLayer.GOOGLE_MAPS_TERRAIN,
            MapLayer.GOOGLE_MAPS_HYBRID -> scheme
            MapLayer.OSM -> "/{Z}/{X}/{Y}.png"
            MapLayer.JALBERIX_MAPS -> "/gis_render/{X}_{Y}_{Z}/$mapId/tile.png?density=$level&f=512&sid=$sid"
            MapLayer.JALBERIX_RENDER -> getRenderUrl(sid)
            else -> ""
        }
    }

    fun getLayerUrl(baseUrl: String): String {

        var lang = Locale.getDefault().language
        val country = Locale.getDefault().country

        // The gl suffix is carried inside lang, so Azerbaijani gives hl=az&gl=AZ. When the country
        // is also MA, both suffixes are appended.
        if (lang == "az") {
            lang += "&gl=AZ"
        }

        if (country == "MA") {
            lang += "&gl=MA"
        }

        return when (layer) {
            MapLayer.GOOGLE_MAPS -> "http://mt1.google.com/vt/lyrs=r&hl=$lang"
            MapLayer.GOOGLE_MAPS_SATELLITE -> "http://mt1.google.com/vt/lyrs=s&hl=$lang"
            MapLayer.GOOGLE_MAPS_TERRAIN -> "http://mt1.google.com/vt/lyrs=p&hl=$lang"
            MapLayer.GOOGLE_MAPS_HYBRID -> "http://mt1.google.com/vt/lyrs=y&hl=$lang"
            MapLayer.OSM -> "http://a.tile.openstreetmap.org"
            MapLayer.JALBERIX_MAPS -> {
                // baseUrl must contain //, or url[1] throws. The text between the first // and any
                // later // is appended after the scope URL, which is given a trailing slash: scope
                // s and base x//h/p give s/h/p.
                val scopeUrl = if (ScopeHolder.scopeUrl().endsWith("/"))
                    ScopeHolder.scopeUrl() else "${ScopeHolder.scopeUrl()}/"
                val url = baseUrl.split("//")
                scopeUrl + url[1]
            }
            MapLayer.JALBERIX_RENDER -> "$baseUrl/adfurl${getCacheVersion()}"
            else -> ""
        }
    }
}
