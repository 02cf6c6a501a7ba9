package streaming

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.StreamingDialogBinding
import com.bluelinelabs.conductor.Controller

/**
 * A message over the streaming screen (the stream cannot be played), closed with its button.
 */
class StreamingDialogController(args: Bundle) : Controller(args) {

    constructor(message: String) : this(Bundle().apply { putString(KEY_MESSAGE, message) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = StreamingDialogBinding.inflate(inflater, container, false)
        binding.message.text = args.getString(KEY_MESSAGE)
        binding.confirmButton.setOnClickListener { router.popController(this) }
        return binding.root
    }

    companion object {
        private const val KEY_MESSAGE = "StreamingDialogController.message"
    }
}
