/*
 * Contract for video stream settings. It has flags for sound, autoplay, full screen, grid mode,
 * playing and muting, and setters for quality, stream limit, map layer, grid size, volume and
 * channel. Per-unit UnitStreamsSettings can be read, saved, stored under a stream URL or looked up
 * by unit and URL. It also exposes stopStreams, clearStreams and the unit-to-flag map from
 * getStreamsByUnit.
 */
package app.ui.contracts

import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface StreamSettingsView {
    fun isSoundEnabled(): Boolean
    fun getStreamUrl(): String
    fun setStreamQuality(quality: Int)
    fun setStreamLimit(limit: Int)
    fun setMapLayerId(id: Int)
    fun setGridSize(size: Int)
    fun setVolume(volume: Int)
    fun isAutoPlayEnabled(): Boolean
    fun isFullScreenEnabled(): Boolean
    fun isGridMode(): Boolean
    fun setAutoPlayEnabled(enabled: Boolean)
    fun setSoundEnabled(enabled: Boolean)
    fun getUnitStreams(unitId: Long): UnitStreamsSettings
    fun saveUnitStreams(unitId: Long, settings: UnitStreamsSettings)
    fun putUnitStreams(unitId: Long, url: String, settings: UnitStreamsSettings)
    fun findUnitStreams(unitId: Long, url: String): UnitStreamsSettings
    fun getStreamsByUnit(): Map<Long, Boolean>
    fun stopStreams()
    fun clearStreams()
    fun isPlaying(): Boolean
    /** Whether geofence notifications may be created. */
    fun isMuted(): Boolean
    /** Stores the map layer type. */
    fun setMapLayerType(type: Int)
    fun setChannel(channel: Int)
}
