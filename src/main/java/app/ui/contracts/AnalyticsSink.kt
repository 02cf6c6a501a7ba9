package app.ui.contracts

import com.jalberix.wialon.domain.entities.AnalyticsEvent

/**
 * Where the app sends its analytics: the session's user properties, screens and events.
 */
interface AnalyticsSink {
    fun initialize()
    fun reportSession()
    fun trackScreen(name: String)
    fun trackEvent(event: AnalyticsEvent)
    fun track(event: AnalyticsEvent) = trackEvent(event)
    fun send(event: AnalyticsEvent) = trackEvent(event)
}
