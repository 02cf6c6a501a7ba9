/*
 * Looks up geofence addresses for a position and emits one result through a flow that runs on the
 * IO dispatcher. When the lookup finds nothing, it asks the repository to store geofences for that
 * position using every resource id, then reports Empty.
 */
package app.background

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import app.ui.contracts.ItemRepository
import com.jalberix.wialon.domain.entities.GeoFence
import com.jalberix.wialon.domain.entities.Position
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetGeoFences(
    private val geoFenceRepository: GeoFenceRepository,
    private val itemRepository: ItemRepository,
) : UseCase<List<GeoFence>>() {

    fun invoke(position: Position) = flow<Either<Failure, List<GeoFence>>> {
        emit(loadGeoFences(position))
    }.flowOn(Dispatchers.IO)

    private fun loadGeoFences(position: Position): Either<Failure, List<GeoFence>> {
        return try {
            // A null result from addresses stays null here, and each address keeps only its name
            // and color.
            val fences = geoFenceRepository.addresses(position)?.map {
                GeoFence(
                    it.name,
                    it.color
                )
            }
            // Null and empty lists both count as no fences, and both lead to the store call.
            val result = if (fences.isNullOrEmpty()) {
                geoFenceRepository.storeGeoFences(
                    position,
                    itemRepository.resources.map { it.id.toString() }
                )
                Result.Error(Failure.Empty)
            } else {
                Result.Success(fences)
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception is printed and mapped to Failure.Unknown, so the flow still emits
            // exactly one value.
            Result.Error(Failure.Unknown)
        }
    }
}
