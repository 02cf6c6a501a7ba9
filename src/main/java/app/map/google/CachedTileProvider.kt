/*
 * Wraps another tile provider with a disk cache. getTile first tries the cache entry for the
 * tile's key; on a miss or any read error it asks the wrapped provider and stores a real tile
 * back. Each entry holds the image bytes at index 0, and width and height as strings at 1 and 2.
 */
package app.map.google

import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import com.jakewharton.disklrucache.DiskLruCache

/**
 * Serves tiles of another provider through the disk cache: a cached tile is read back, a
 * fetched one is stored under the layer name and its x, y and zoom.
 */
class CachedTileProvider(private val name: String, private val provider: TileProvider, private val cache: DiskLruCache) : TileProvider {

    /**
     * Lowercased, with any other character made an underscore and cut to 120 characters, so the
     * key fits DiskLruCache's key rules. Name "Osm" at zoom 5, x 3, y 7 gives osm_5_3_7.
     */
    private fun keyOf(x: Int, y: Int, zoom: Int): String =
        (name + "_" + zoom + "_" + x + "_" + y).lowercase().replace(Regex("[^a-z0-9_-]"), "_").take(120)

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        val key = keyOf(x, y, zoom)
        try {
            cache.get(key)?.use { snapshot ->
                val width = snapshot.getString(1).toInt()
                val height = snapshot.getString(2).toInt()
                val data = snapshot.getInputStream(0).use { it.readBytes() }
                return Tile(width, height, data)
            }
        } catch (ignored: Exception) {
        }
        val tile = provider.getTile(x, y, zoom)
        val data = tile?.data
        // NO_TILE and tiles without data are not stored, so they are fetched again next time.
        if (tile != null && tile != TileProvider.NO_TILE && data != null) {
            try {
                val editor = cache.edit(key)
                if (editor != null) {
                    try {
                        editor.newOutputStream(0).use { it.write(data) }
                        editor.set(1, tile.width.toString())
                        editor.set(2, tile.height.toString())
                        editor.commit()
                    } catch (e: Exception) {
                        editor.abort()
                    }
                }
            } catch (ignored: Exception) {
            }
        }
        return tile
    }
}
