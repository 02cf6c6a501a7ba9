/*
 * At startup, registers a listener that turns each reported event, parameter and value triple into
 * an AnalyticsEvent and hands it to the analytics sink.
 */
package app.init

import analytics.AnalyticsEventListener
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import app.ui.contracts.AnalyticsSink

class AnalyticsInitializer(val analyticsRepository: AnalyticsSink) : Initializer {

    override fun initialize() {
        AnalyticsEventListener.register(object : AnalyticsEventListener {

            override fun onEvent(event: String, parameter: String, value: String) {
                analyticsRepository.send(AnalyticsEvent(event, parameter, value))
            }
        })
    }
}
