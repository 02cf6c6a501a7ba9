/*
 * Turns a latitude and longitude into an address string through the GIS repository; the
 * coordinates are stored by setCoordinates, which must be called before execute.
 */
package app.background

import app.failure.Failure
import repository.GisRepository
import app.core.Either
import app.core.Result
import app.core.UseCase

class GeoAddressTask(private val gisRepository: GisRepository) : UseCase<String>() {

    private var latitude: Double? = null
    private var longitude: Double? = null

    fun setCoordinates(latitude: Double, longitude: Double): GeoAddressTask {
        this.latitude = latitude
        this.longitude = longitude
        return this
    }

    override suspend fun execute(): Either<Failure, String> {
        // Unset coordinates make the !! throw rather than return a Failure; a null geocoder result
        // becomes Failure.Unknown.
        val result: String? = gisRepository.reverseGeocode(latitude!!, longitude!!)
        return if (result != null) {
            Result.success(result)
        } else {
            Result.failure(Failure.Unknown)
        }
    }
}
