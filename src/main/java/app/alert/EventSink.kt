/*
 * Receives analytics events and user messages; dismiss does nothing unless overridden.
 */
package app.alert

import com.jalberix.wialon.domain.entities.AnalyticsEvent

interface EventSink {
    fun trackEvent(event: AnalyticsEvent)

    fun dismiss() {
    }

    fun showMessage(text: String)
}
