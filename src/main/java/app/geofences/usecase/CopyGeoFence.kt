package app.geofences.usecase

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import javax.inject.Inject

/**
 * Creates a new geofence from the details of an existing one; the original stays as it is.
 */
class CopyGeoFence @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFenceDomainEntity>() {

    private lateinit var geoFence: GeoFenceDetails

    fun prepare(geoFence: GeoFenceDetails): CopyGeoFence {
        this.geoFence = geoFence
        return this
    }

    override suspend fun execute(): Either<Failure, GeoFenceDomainEntity> =
        Result.Success(geoFenceRepository.copyGeoFence(geoFence))
}
