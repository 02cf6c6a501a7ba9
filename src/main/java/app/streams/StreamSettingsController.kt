/*
 * A Conductor dialog for choosing which of a unit's camera streams are shown and whether the main
 * map is shown. The public constructor flattens the settings into the argument Bundle as parallel
 * arrays of ids, names and visibility. The Bundle constructor, which Conductor uses when it
 * recreates the controller, rebuilds the cameras from those arrays. The checkboxes and the map
 * switch change the in-memory state directly. Confirm sends that state to the target controller
 * and closes the dialog, while cancel closes it without calling anyone.
 */
package app.streams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import app.ui.binding.StreamSettingsBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

/**
 * Dialog that picks which camera streams of a unit are shown and whether the map is shown beside
 * them. Confirming hands the new settings to the listener (the target controller).
 */
class StreamSettingsController(args: Bundle) : Controller(args) {

    interface Listener {
        fun onStreamsChanged(unitId: Long, streamSettings: UnitStreamsSettings)
    }

    private val unitId: Long = args.getLong(KEY_UNIT_ID)
    private var mapVisible: Boolean = args.getBoolean(KEY_MAP_VISIBLE, true)
    private val cameras: List<StreamCamera> = readCameras(args)

    /**
     * The listener becomes the target controller only if it is a Controller; otherwise confirming
     * reaches no one.
     */
    constructor(unitId: Long, settings: UnitStreamsSettings, listener: Listener) : this(Bundle().apply {
        putLong(KEY_UNIT_ID, unitId)
        putBoolean(KEY_MAP_VISIBLE, settings.isMainMapVisible)
        putIntArray(KEY_CAMERA_IDS, settings.camerasList.map { it.id }.toIntArray())
        putStringArray(KEY_CAMERA_NAMES, settings.camerasList.map { it.name }.toTypedArray())
        putBooleanArray(KEY_CAMERA_VISIBLE, settings.camerasList.map { it.isVisible }.toBooleanArray())
    }) {
        if (listener is Controller) setTargetController(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = StreamSettingsBinding.inflate(inflater, container, false)
        // Each checkbox writes its choice straight into that StreamCamera's isVisible, so the same
        // objects are later handed to the listener.
        cameras.forEach { camera ->
            binding.camerasContainer.addView(CheckBox(binding.root.context).apply {
                // A blank name is labelled with the cam string followed by the id, for example
                // camera 7 with an empty name.
                text = camera.name.ifBlank { "${context.getString(R.string.cam)} ${camera.id}" }
                isChecked = camera.isVisible
                setOnCheckedChangeListener { _, checked -> camera.isVisible = checked }
            })
        }
        binding.mapSwitch.isChecked = mapVisible
        binding.mapSwitch.setOnCheckedChangeListener { _, checked -> mapVisible = checked }
        // Cancel pops the dialog without notifying the listener, so unconfirmed changes go only as
        // far as this controller's own camera objects.
        binding.cancelButton.setOnClickListener { router.popController(this) }
        binding.confirmButton.setOnClickListener {
            (targetController as? Listener)?.onStreamsChanged(unitId, UnitStreamsSettings(mapVisible, cameras))
            router.popController(this)
        }
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Choices not yet confirmed survive recreation through the arguments.
        args.putBoolean(KEY_MAP_VISIBLE, mapVisible)
        // Only visibility is rewritten. The ids and names stay as first stored, so the arrays keep
        // the same length and order.
        args.putBooleanArray(KEY_CAMERA_VISIBLE, cameras.map { it.isVisible }.toBooleanArray())
    }

    companion object {
        private const val KEY_UNIT_ID = "StreamSettingsController.unitId"
        private const val KEY_MAP_VISIBLE = "StreamSettingsController.mapVisible"
        private const val KEY_CAMERA_IDS = "StreamSettingsController.cameraIds"
        private const val KEY_CAMERA_NAMES = "StreamSettingsController.cameraNames"
        private const val KEY_CAMERA_VISIBLE = "StreamSettingsController.cameraVisible"

        private fun readCameras(args: Bundle): List<StreamCamera> {
            val ids = args.getIntArray(KEY_CAMERA_IDS) ?: IntArray(0)
            val names = args.getStringArray(KEY_CAMERA_NAMES) ?: emptyArray()
            val visible = args.getBooleanArray(KEY_CAMERA_VISIBLE) ?: BooleanArray(0)
            // The id array sets the camera count. A missing name becomes "" and a missing
            // visibility becomes true, so with ids [4, 5] and names ["Front"], camera 5 gets an
            // empty name and is visible.
            return ids.mapIndexed { i, id ->
                StreamCamera(id, names.getOrNull(i) ?: "", visible.getOrNull(i) ?: true)
            }
        }
    }
}
