package appsettings

/**
 * The monitoring card settings as stored: [state] is the name of a
 * [com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain.State].
 */
data class MonitoringCardSettingsData(
    val state: String,
    val unitsShown: Boolean,
    val tabs: List<String>
)
