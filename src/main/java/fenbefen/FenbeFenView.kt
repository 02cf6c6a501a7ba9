/*
 * View contract for the playback screen: loading, server time, timeline display and control
 * enabling, plus StatusView's members.
 */
package fenbefen

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.FenbeFenDomain

interface FenbeFenView : StatusView {
    fun setLoading(isLoading: Boolean)

    fun showServerTime(serverTime: ServerTime)

    fun showTimeline(fenbeFenDomain: FenbeFenDomain)


    fun hideLoading()

    fun setControlsEnabled(enabled: Boolean)
}
