package app.geofence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import androidx.appcompat.widget.Toolbar
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

/**
 * Picks the zoom range in which a geofence is shown on the map: two pickers over
 * [MIN_ZOOM]..[MAX_ZOOM]. Done hands the range to the target controller's [Listener] and closes.
 */
class TimePickerDialog : Controller {

    interface Listener {
        fun onZoomRangeSelected(selectedMinZoom: Int, selectedMaxZoom: Int)
    }

    constructor(minZoom: Int, maxZoom: Int, listener: Controller) : super() {
        args.putInt(KEY_MIN_ZOOM, minZoom)
        args.putInt(KEY_MAX_ZOOM, maxZoom)
        targetController = listener
    }

    constructor(args: Bundle) : super(args)

    init {
        // Opens over its target, whose view stays: the chosen range is shown there at once.
        overridePushHandler(FadeChangeHandler(false))
        overridePopHandler(FadeChangeHandler())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_zoom_range, container, false)
        val minPicker = view.findViewById<NumberPicker>(R.id.minZoomPicker)
        val maxPicker = view.findViewById<NumberPicker>(R.id.maxZoomPicker)
        listOf(minPicker, maxPicker).forEach {
            it.minValue = MIN_ZOOM
            it.maxValue = MAX_ZOOM
            it.wrapSelectorWheel = false
        }
        minPicker.value = args.getInt(KEY_MIN_ZOOM, MIN_ZOOM).coerceIn(MIN_ZOOM, MAX_ZOOM)
        maxPicker.value = args.getInt(KEY_MAX_ZOOM, MAX_ZOOM).coerceIn(MIN_ZOOM, MAX_ZOOM)
        // The range never turns over: moving one end past the other drags the other along.
        minPicker.setOnValueChangedListener { _, _, value -> if (maxPicker.value < value) maxPicker.value = value }
        maxPicker.setOnValueChangedListener { _, _, value -> if (minPicker.value > value) minPicker.value = value }

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { router.popController(this) }
        view.findViewById<Button>(R.id.doneButton).setOnClickListener {
            (targetController as? Listener)?.onZoomRangeSelected(minPicker.value, maxPicker.value)
            router.popController(this)
        }
        return view
    }

    companion object {
        const val MIN_ZOOM = 1
        const val MAX_ZOOM = 19
        private const val KEY_MIN_ZOOM = ".min_zoom"
        private const val KEY_MAX_ZOOM = ".max_zoom"
    }
}
