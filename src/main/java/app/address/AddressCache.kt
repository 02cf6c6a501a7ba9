/*
 * Keeps address names in memory, keyed by the exact latitude and longitude of each stored
 * AddressData, and answers lookups from that cache.
 */
package app.address

import android.util.LruCache

import com.jalberix.wialon.data.model.AddressData

import app.geocoding.AddressLookup

/**
 * Simple LRU cache for reverse-geocoded addresses keyed by lat/lng coordinates.
 */
class AddressCache : AddressLookup {
    /**
     * Holds at most 1000 pairs; LruCache evicts the least recently used beyond that.
     */
    private val addressCache = LruCache<Pair<Double, Double>, String>(1000)

    override fun clear() {
        addressCache.evictAll()
    }

    override fun lookup(latitude: Double?, longitude: Double?): String? {
        if (latitude == null || longitude == null) return null
        // Either coordinate exactly 0.0 returns a single space without touching the cache, e.g.
        // (0.0, 12.5) gives " "; a miss returns null.
        return when {
            (latitude == 0.0 || longitude == 0.0) -> " "
            else -> addressCache[latitude to longitude]
        }
    }

    override fun store(address: AddressData) {
        addressCache.put(address.latitude to address.longitude, address.name)
    }
}
