package support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller

/**
 * Edits a geofence's name. Done (shown only for a non-blank name) hands the trimmed name to the
 * target controller's [Listener]; leaving with back calls [Listener.cancel].
 */
class GeoFenceNameScreen : Controller {

    interface Listener {
        fun onNameChanged(currentName: String)

        fun cancel()
    }

    constructor(name: String, listener: Controller) : super() {
        args.putString(KEY_NAME, name)
        targetController = listener
    }

    constructor(args: Bundle) : super(args)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.screen_geofence_name, container, false)
        val nameEditText = view.findViewById<EditText>(R.id.nameEditText)
        val doneButton = view.findViewById<ImageButton>(R.id.doneImageButton)
        nameEditText.setText(args.getString(KEY_NAME) ?: "")
        nameEditText.setSelection(nameEditText.text.length)
        doneButton.visibility = if (nameEditText.text.isBlank()) View.GONE else View.VISIBLE
        nameEditText.doAfterTextChanged {
            doneButton.visibility = if (it.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        doneButton.setOnClickListener {
            val name = nameEditText.text.toString().trim()
            args.putString(KEY_NAME, name)
            (targetController as? Listener)?.onNameChanged(name)
            router.popController(this)
        }
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        return view
    }

    override fun handleBack(): Boolean {
        val listener = targetController as? Listener
        router.popController(this)
        listener?.cancel()
        return true
    }

    companion object {
        private const val KEY_NAME = ".geo_fence_name"
    }
}
