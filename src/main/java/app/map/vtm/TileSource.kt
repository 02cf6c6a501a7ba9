/*
 * Caches VTM tiles on disk for one tile source. A read returns the whole stored image as an
 * in-memory stream. A write collects the bytes in a buffer that reaches the cache only when
 * complete reports success. Read failures give null, so the caller fetches the tile.
 */
package app.map.vtm

import com.jakewharton.disklrucache.DiskLruCache
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import org.oscim.core.Tile
import org.oscim.tiling.ITileCache

/**
 * Disk tile cache for one tile source: tiles are kept in the shared DiskLruCache under keys made
 * of the source name and the tile's zoom, x and y.
 */
class TileSource(private val name: String, private val cache: DiskLruCache) : ITileCache {

    /**
     * Same key form as the Google provider's cache: source "osm" at zoom 5, x 3, y 7 gives
     * osm_5_3_7.
     */
    private fun keyOf(tile: Tile): String =
        (name + "_" + tile.zoomLevel + "_" + tile.tileX + "_" + tile.tileY).lowercase().replace(Regex("[^a-z0-9_-]"), "_").take(120)

    override fun getTile(tile: Tile): ITileCache.TileReader? {
        return try {
            val snapshot = cache.get(keyOf(tile)) ?: return null
            val bytes = snapshot.getInputStream(0).use { it.readBytes() }
            // The bytes are read first so the snapshot can be closed before the reader is handed
            // out.
            snapshot.close()
            object : ITileCache.TileReader {
                override fun getTile(): Tile = tile
                override fun getInputStream(): InputStream = ByteArrayInputStream(bytes)
            }
        } catch (e: Exception) {
            null
        }
    }

    override fun writeTile(tile: Tile): ITileCache.TileWriter {
        val buffer = ByteArrayOutputStream()
        return object : ITileCache.TileWriter {
            override fun getTile(): Tile = tile
            override fun getOutputStream(): OutputStream = buffer
            override fun complete(success: Boolean) {
                // Failed or empty downloads are dropped, and a null editor (the entry is already
                // being edited) skips the write.
                if (!success || buffer.size() == 0) return
                try {
                    val editor = cache.edit(keyOf(tile)) ?: return
                    editor.newOutputStream(0).use { it.write(buffer.toByteArray()) }
                    editor.commit()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    override fun setCacheSize(size: Long) {
        cache.maxSize = size
    }
}
