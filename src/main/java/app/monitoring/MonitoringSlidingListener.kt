package app.monitoring

import com.jalberix.wialon.presentation.support.views.SlidingUpLayout

interface MonitoringSlidingListener {
    /**
     * Called on each panel state change. The state can be null.
     */
    fun onPanelStateChanged(state: SlidingUpLayout.PanelState?, programmatically: Boolean)
}
