/*
 * Holds the edited unit-card configuration in a state flow, and each action replaces it with a
 * changed copy. A sensor list is filled by a background thread that open starts. The lock on the
 * view model guards searchText and loadedSensors between that thread and handle, so a search typed
 * before the load ends is stored and applied when the sensors arrive.
 */
package analytics

import app.background.AnalyticsPostEventUseCase
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unitcard.action.UnitCardAction

/**
 * The unit-card configuration being edited, and the sensors it can pick from (those of the
 * monitored units, filtered by the search text). Every action changes the configuration at once;
 * dismissing stores it.
 */
class UnitCardConfigurationViewModel @Inject constructor(
    private val sessionRepository: UnitCardView,
    private val itemRepository: ItemRepository,
    private val analyticsPostEvent: AnalyticsPostEventUseCase
) {
    private val _configuration = MutableStateFlow(sessionRepository.getUnitCardConfiguration())
    val configuration: StateFlow<UnitCardConfigurationDomain> = _configuration

    /**
     * Computed once, on first read. Same-named sensors of several units keep only the first one's
     * id; for example, two units with "Fuel" give one entry. The list is then sorted ignoring
     * case.
     */
    private val allSensors: List<UnitCardConfigurationDomain.Sensor> by lazy {
        itemRepository.getUnits(sessionRepository.isConnected())
            .flatMap { itemRepository.getUnit(it.id).sensor.orEmpty() }
            .map { UnitCardConfigurationDomain.Sensor(it.sensorId, it.name ?: "") }
            .distinctBy { it.name }
            .sortedBy { it.name.lowercase() }
    }

    private val _sensors = MutableStateFlow<List<UnitCardConfigurationDomain.Sensor>>(emptyList())
    val sensors: StateFlow<List<UnitCardConfigurationDomain.Sensor>> = _sensors

    private var searchText = ""
    /**
     * Null until the background load finishes; until then a search only stores its text.
     */
    private var loadedSensors: List<UnitCardConfigurationDomain.Sensor>? = null

    /**
     * Case-insensitive substring match: an empty search keeps every sensor, and "fu" keeps "Fuel".
     */
    private fun filtered(all: List<UnitCardConfigurationDomain.Sensor>) =
        all.filter { it.name.contains(searchText, ignoreCase = true) }

    fun open(source: Analytics) {
        // The units' sensors come from the local database, which is not read on the main thread.
        Thread {
            val all = allSensors
            synchronized(this) {
                loadedSensors = all
                _sensors.value = filtered(all)
            }
        }.start()
        // The event is sent inside post itself; execute only hands back the stored outcome.
        analyticsPostEvent.post(AnalyticsEvent("unit_card_settings", "source", source.name.lowercase())).execute {}
    }

    fun handle(action: UnitCardAction) {
        val current = _configuration.value
        // Every branch yields the next configuration. The search and dismiss branches return it
        // unchanged, and selecting an indicator or sensor twice leaves one copy through distinct.
        _configuration.value = when (action) {
            UnitCardAction.DismissAction -> {
                // The only action that stores the configuration; it leaves the value unchanged.
                sessionRepository.saveUnitCardConfiguration(current)
                current
            }
            is UnitCardAction.EnterSearchText -> {
                synchronized(this) {
                    searchText = action.searchText
                    loadedSensors?.let { _sensors.value = filtered(it) }
                }
                current
            }
            is UnitCardAction.SelectUnitCardSection -> {
                val name = action.unitCardSection.name
                // Toggles: with sections [A], selecting A gives [] and selecting B gives [A, B].
                current.copy(sections = if (name in current.sections) current.sections - name else current.sections + name)
            }
            is UnitCardAction.SelectIndicator -> current.copy(indicators = (current.indicators + action.indicatorType.name).distinct())
            is UnitCardAction.UnselectIndicator -> current.copy(indicators = current.indicators - action.indicatorType.name)
            is UnitCardAction.SelectSensor -> current.copy(sensors = (current.sensors + action.sensor).distinctBy { it.id })
            is UnitCardAction.UnselectSensor -> current.copy(sensors = current.sensors.filterNot { it.id == action.sensor.id })
            is UnitCardAction.SelectTitleType -> current.copy(titleType = action.titleType.name)
            is UnitCardAction.SelectSubtitleType -> current.copy(subtitleType = action.subtitleType.name)
            is UnitCardAction.SelectBottomRowType -> current.copy(bottomRowType = action.bottomRowType.name)
        }
    }
}
