/*
 * Stores video and map settings in a private SharedPreferences file. Plain values sit under fixed
 * keys, and UnitStreamsSettings objects are stored as Gson JSON under keys built from "unit", the
 * unit id and, optionally, a stream URL. Reads of a missing settings object return a default of
 * UnitStreamsSettings(true, emptyList()). getStreamsByUnit and clearStreams scan every stored key,
 * so they work on whatever per-unit entries exist. Each setter writes with apply, which updates
 * memory at once and writes to disk asynchronously.
 */
package app.data

import android.content.Context
import app.ui.contracts.StreamSettingsView
import appstate.AppState
import com.google.gson.Gson
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import javax.inject.Inject
import javax.inject.Singleton

/**
 * [StreamSettingsView] kept on the device: video playback settings, the per-unit camera settings,
 * and the map layer choice (type through [setMapLayerType], id through [setMapLayerId]); whether the
 * account may create notifications comes from [AppState].
 */
@Singleton
class StreamSettingsStore @Inject constructor(context: Context) : StreamSettingsView {

    /**
     * Every value and per-unit object shares this one file, so the key prefixes below are what
     * keep them apart.
     */
    private val prefs = context.getSharedPreferences("stream_settings", Context.MODE_PRIVATE)
    private val gson = Gson()

    override fun isSoundEnabled(): Boolean = prefs.getBoolean(SOUND, false)

    override fun setSoundEnabled(enabled: Boolean) = prefs.edit().putBoolean(SOUND, enabled).apply()

    override fun getStreamUrl(): String = prefs.getString(STREAM_URL, "") ?: ""

    override fun setStreamQuality(quality: Int) = prefs.edit().putInt(QUALITY, quality).apply()

    override fun setStreamLimit(limit: Int) = prefs.edit().putInt(LIMIT, limit).apply()

    override fun setMapLayerId(id: Int) = prefs.edit().putInt(LAYER_ID, id).apply()

    override fun setGridSize(size: Int) = prefs.edit().putInt(GRID_SIZE, size).apply()

    override fun setVolume(volume: Int) = prefs.edit().putInt(VOLUME, volume).apply()

    override fun isAutoPlayEnabled(): Boolean = prefs.getBoolean(AUTO_PLAY, true)

    override fun setAutoPlayEnabled(enabled: Boolean) = prefs.edit().putBoolean(AUTO_PLAY, enabled).apply()

    override fun isFullScreenEnabled(): Boolean = prefs.getBoolean(FULL_SCREEN, false)

    /**
     * Grid mode means more than one cell: a size of 4 gives true, and an unset size counts as 1,
     * which gives false.
     */
    override fun isGridMode(): Boolean = prefs.getInt(GRID_SIZE, 1) > 1

    /**
     * The key "unit:42" holds the settings of unit 42, apart from any URL.
     */
    override fun getUnitStreams(unitId: Long): UnitStreamsSettings = read("$UNIT:$unitId")

    override fun saveUnitStreams(unitId: Long, settings: UnitStreamsSettings) = write("$UNIT:$unitId", settings)

    /**
     * The key "unit:42:<url>" is separate from "unit:42", so per-URL settings never overwrite the
     * unit's own.
     */
    override fun putUnitStreams(unitId: Long, url: String, settings: UnitStreamsSettings) = write("$UNIT:$unitId:$url", settings)

    override fun findUnitStreams(unitId: Long, url: String): UnitStreamsSettings = read("$UNIT:$unitId:$url")

    /** Unit id -> whether the unit's main map is shown with its streams. */
    override fun getStreamsByUnit(): Map<Long, Boolean> =
        prefs.all.keys.filter { it.startsWith("$UNIT:") && it.count { c -> c == ':' } == 1 }
            .associate { key -> key.substringAfter(':').toLong() to read(key).isMainMapVisible }

    override fun isPlaying(): Boolean = prefs.getBoolean(PLAYING, false)

    /** Whether geofence notifications may be created: the account's menu offers notifications, as for the root screen's page. */
    override fun isMuted(): Boolean = AppState.isRulesAllowed()

    override fun setMapLayerType(type: Int) = prefs.edit().putInt(LAYER_TYPE, type).apply()

    override fun setChannel(channel: Int) = prefs.edit().putInt(CHANNEL, channel).apply()

    /** Stops playback and forgets the chosen layer. */
    override fun stopStreams() = prefs.edit().putBoolean(PLAYING, false).remove(LAYER_TYPE).remove(LAYER_ID).apply()

    /** Forgets the per-unit stream settings. */
    override fun clearStreams() {
        val editor = prefs.edit()
        // The prefix matches both the per-unit and the per-URL entries, so both kinds go.
        prefs.all.keys.filter { it.startsWith("$UNIT:") }.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * A missing key gives a new default object rather than null, so callers never need a null
     * check.
     */
    private fun read(key: String): UnitStreamsSettings =
        prefs.getString(key, null)?.let { gson.fromJson(it, UnitStreamsSettings::class.java) }
            ?: UnitStreamsSettings(true, emptyList())

    private fun write(key: String, settings: UnitStreamsSettings) = prefs.edit().putString(key, gson.toJson(settings)).apply()

    private companion object {
        const val SOUND = "sound"
        const val STREAM_URL = "stream_url"
        const val QUALITY = "quality"
        const val LIMIT = "limit"
        const val LAYER_ID = "layer_id"
        const val LAYER_TYPE = "layer_type"
        const val GRID_SIZE = "grid_size"
        const val VOLUME = "volume"
        const val AUTO_PLAY = "auto_play"
        const val FULL_SCREEN = "full_screen"
        const val PLAYING = "playing"
        const val CHANNEL = "channel"
        const val UNIT = "unit"
    }
}
