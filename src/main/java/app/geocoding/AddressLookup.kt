package app.geocoding

import com.jalberix.wialon.data.model.AddressData

/**
 * Addresses already resolved for coordinates.
 */
interface AddressLookup {
    fun clear()
    fun lookup(latitude: Double?, longitude: Double?): String?
    fun store(address: AddressData)
}
