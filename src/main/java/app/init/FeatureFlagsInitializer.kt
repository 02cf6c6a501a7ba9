/*
 * At startup, switches on every listed flag of the shared AppState object, including vibration,
 * location, session, route, rules, reports, units, analytics and the loaded-config flag.
 */
package app.init

import appstate.AppState

class FeatureFlagsInitializer : Initializer {

    override fun initialize() {
        val appState: AppState = AppState
        appState.setVibrationEnabled(true)
        appState.setLocationEnabled(true)
        appState.setSessionRunning(true)
        appState.setCardShown(true)
        appState.setRouteVisible(true)
        appState.setRouteReady(true)
        appState.setRulesEnabled(true)
        appState.isConfigLoaded = true
        appState.setProfileReady(true)
        appState.setReportsEnabled(true)
        appState.setUnitsLoaded(true)
        appState.setAnalyticsEnabled(true)
    }
}
