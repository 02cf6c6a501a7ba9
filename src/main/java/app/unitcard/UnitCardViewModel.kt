package app.unitcard

import app.background.AnalyticsPostEventUseCase
import app.background.GeoAddressTask
import app.background.GetGeoFences
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.shownValue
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
 * up when a unit is loaded, as are the rows of the sensors chosen for the card.
 */
class UnitCardViewModel @Inject constructor(
    private val geoAddress: GeoAddressTask,
    private val getGeoFences: GetGeoFences,
    private val analyticsPostEvent: AnalyticsPostEventUseCase,
    private val sessionRepository: UnitCardView,
    private val itemRepository: ItemRepository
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

    /** Per unit, the sensors of the card's configuration (by name): name and value, null when the unit has none. */
    private val _sensors = MutableStateFlow<Map<Long, List<Pair<String, String?>>>>(emptyMap())
    val sensors: StateFlow<Map<Long, List<Pair<String, String?>>>> = _sensors

    /** Not stopped by [reset]: the list's cards share this view model and each keeps its rows. */
    private val sensorScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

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
        loadSensors(unitId)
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

    private fun loadSensors(unitId: Long) {
        val chosen = sessionRepository.getUnitCardConfiguration().sensors.map { it.name }
        sensorScope.launch {
            val details = withContext(Dispatchers.IO) { runCatching { itemRepository.getUnit(unitId).details }.getOrNull() } ?: return@launch
            val rows = chosen.mapNotNull { name -> details.sensors.firstOrNull { it.name == name } }.map { sensor ->
                sensor.name.orEmpty() to details.parameters[sensor.parameter]?.let(sensor::shownValue)
            }
            _sensors.value = _sensors.value + (unitId to rows)
        }
    }

    fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent.post(event).execute {}
    }
}
