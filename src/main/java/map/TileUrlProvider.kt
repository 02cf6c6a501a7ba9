package map

import app.map.MapLayer
import com.yandex.mapkit.TileId
import com.yandex.mapkit.Version
import com.yandex.mapkit.tiles.UrlProvider

/**
 * URLs of the server's render overlay (geofences and tracks drawn by the server) for MapKit's
 * tile layer, built from the same template as the other engines use.
 */
class TileUrlProvider(private val baseUrl: String, private val sid: String) : UrlProvider {

    private val urlProvider = app.map.TileUrlProvider(MapLayer.JALBERIX_RENDER)

    override fun formatUrl(tileId: TileId, version: Version): String =
        urlProvider.getLayerUrl(baseUrl) + urlProvider.getTileUrl(sid, 1f, 0L)
            .replace("{X}", tileId.x.toString())
            .replace("{Y}", tileId.y.toString())
            .replace("{G}", (17 - tileId.z).toString())
}
