package app.background

import failure.Failure
import repository.GisRepository
import usecase.Either
import usecase.Result
import usecase.UseCase

class GeoAddressTask(private val gisRepository: GisRepository) : UseCase() {

    private var latitude: Double? = null
    private var longitude: Double? = null

    fun setCoordinates(latitude: Double, longitude: Double): GeoAddressTask {
        this.latitude = latitude
        this.longitude = longitude
        return this
    }

    /**
     * Call setCoordinates first, or the !! throws. A null address becomes Failure.Unknown, not a
     * success.
     */
    override suspend fun execute(): Either<Failure, String> {
        val result: String? = gisRepository.reverseGeocode(latitude!!, longitude!!)
        return if (result != null) {
            Result.success(result)
        } else {
            Result.failure(Failure.Unknown)
        }
    }
}
