package analytics

/**
 * Lets code that is not built by the DI graph send analytics events: it calls [post], and the
 * listener registered at start forwards the event.
 */
interface AnalyticsEventListener {

    fun onEvent(event: String, parameter: String, value: String)

    companion object {
        @Volatile
        private var listener: AnalyticsEventListener? = null

        fun register(listener: AnalyticsEventListener) {
            this.listener = listener
        }

        fun post(event: String, parameter: String, value: String) {
            listener?.onEvent(event, parameter, value)
        }
    }
}
