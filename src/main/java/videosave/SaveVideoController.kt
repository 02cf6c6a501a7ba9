package videosave

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.SaveVideoBinding
import com.bluelinelabs.conductor.Controller

/**
 * Dialog asking for the name under which the selected video is saved; confirming hands the name
 * to the listener (the target controller). An empty name cannot be confirmed.
 */
class SaveVideoController(args: Bundle) : Controller(args) {

    interface ScreenResultListener {
        fun onSaveConfirmed(tag: String)
    }

    /** What is saved. */
    enum class Mode {
        MODE_PLAYBACK
    }

    constructor(listener: ScreenResultListener, mode: Mode) : this(Bundle().apply {
        putString(KEY_MODE, mode.name)
    }) {
        if (listener is Controller) setTargetController(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = SaveVideoBinding.inflate(inflater, container, false)
        binding.cancelButton.setOnClickListener { router.popController(this) }
        binding.confirmButton.setOnClickListener {
            val name = binding.nameInput.text?.toString()?.trim().orEmpty()
            if (name.isEmpty()) {
                binding.nameInput.requestFocus()
                return@setOnClickListener
            }
            (targetController as? ScreenResultListener)?.onSaveConfirmed(name)
            router.popController(this)
        }
        return binding.root
    }

    companion object {
        private const val KEY_MODE = "SaveVideoController.mode"
    }
}
