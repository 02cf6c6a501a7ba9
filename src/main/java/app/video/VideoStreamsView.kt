/*
 * A status view that also receives updated stream settings for a unit id.
 */
package app.video

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface VideoStreamsView : StatusView {

    fun updateStreamsSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings)

}
