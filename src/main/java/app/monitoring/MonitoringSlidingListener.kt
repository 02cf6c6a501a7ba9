package app.monitoring

import com.jalberix.wialon.presentation.support.views.SlidingUpLayout

interface MonitoringSlidingListener {
    /**
     * Called on each panel state change, with the state the panel settled in.
     */
    fun onPanelStateChanged(state: SlidingUpLayout.State, programmatically: Boolean)
}
