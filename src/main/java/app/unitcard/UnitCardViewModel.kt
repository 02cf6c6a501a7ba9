package app.unitcard

import app.background.AnalyticsPostEventUseCase
import app.background.GeoAddressTask
import app.background.GetGeoFences
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Position
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * What the unit cards show beyond the unit itself, keyed by unit id: the formatted values, the
 * address of the unit's position and the geofences it is in. The address and geofences are looked
 * up when a unit is loaded.
 */
class UnitCardViewModel @Inject constructor(
    private val geoAddress: GeoAddressTask,
    private val getGeoFences: GetGeoFences,
    private val analyticsPostEvent: AnalyticsPostEventUseCase
) {
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val loads = mutableMapOf<Long, Job>()

    /** The address task holds one pair of coordinates at a time. */
    private val addressLock = Mutex()

    private val _states = MutableStateFlow<Map<Long, UnitCardState>>(emptyMap())
    val states: StateFlow<Map<Long, UnitCardState>> = _states

    private val _addresses = MutableStateFlow(UnitCardAddressesUiState())
    val addresses: StateFlow<UnitCardAddressesUiState> = _addresses

    private val _geoFences = MutableStateFlow(UnitCardGeoFencesUiState())
    val geoFences: StateFlow<UnitCardGeoFencesUiState> = _geoFences

    /**
     * Forgets every unit and stops the lookups under way.
     */
    fun reset() {
        scope.coroutineContext.cancelChildren()
        loads.clear()
        _states.value = emptyMap()
        _addresses.value = UnitCardAddressesUiState()
        _geoFences.value = UnitCardGeoFencesUiState()
    }

    fun updateUnit(unitId: Long, position: Position?, state: UnitCardState) {
        _states.value = _states.value + (unitId to state)
        if (position == null) {
            _addresses.value = UnitCardAddressesUiState(_addresses.value.addressesByUnitId - unitId)
            _geoFences.value = UnitCardGeoFencesUiState(_geoFences.value.geoFencesByUnitId - unitId)
        }
    }

    /**
     * Looks up the address and the geofences of the unit's position; a unit without a position has
     * neither.
     */
    fun loadUnit(unitId: Long, position: Position?) {
        position ?: return
        loads[unitId]?.cancel()
        loads[unitId] = scope.launch {
            val address = withContext(Dispatchers.IO) {
                addressLock.withLock { geoAddress.setCoordinates(position.latitude, position.longitude).await() }
            }
            address.fold({}) { address ->
                _addresses.value = UnitCardAddressesUiState(_addresses.value.addressesByUnitId + (unitId to address))
            }
            getGeoFences.invoke(position).collect { result ->
                result.fold({}) { fences ->
                    _geoFences.value = UnitCardGeoFencesUiState(_geoFences.value.geoFencesByUnitId + (unitId to fences))
                }
            }
        }
    }

    fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent.post(event).execute {}
    }
}
