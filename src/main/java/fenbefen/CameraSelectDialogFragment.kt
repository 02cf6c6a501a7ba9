/*
 * Shows the available cameras from a VideoSettingsPresentation as a scrollable radio list and
 * reports a new choice to the target controller. onCreateView inflates the layout and wires the
 * buttons, and onAttach then fills the radio group, so the group must exist before the list is
 * built. Confirm reads the camera id from the checked button's tag and calls onCameraSelected only
 * when that id differs from the preselected one. Confirm, cancel and back all pop this controller.
 */
package fenbefen

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import app.ui.binding.CameraSelectBinding
import app.videosettings.VideoSettingsPresentation
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import utils.ViewUtils
import app.videosettings.id
import app.videosettings.name

class CameraSelectDialogFragment<T> : Controller where T : Controller, T : CameraSelectDialogFragment.OnCameraSelectedListener {
    interface OnCameraSelectedListener {
        fun onCameraSelected(id: Int, name: String)
    }

    private var settings: VideoSettingsPresentation? = null
    /**
     * Id of the camera that is checked when the list opens; it stays 1 unless the three-argument
     * constructor sets it.
     */
    private var selectedId = 1

    private lateinit var radioGroup: RadioGroup
    private lateinit var binding: CameraSelectBinding

    constructor(selectedId: Int, settings: VideoSettingsPresentation, target: T) {
        this.selectedId = selectedId
        this.settings = settings
        setTargetController(target)
    }

    /**
     * Neither settings nor selectedId is read from args here, so with this constructor settings
     * stays null and onAttach builds no list.
     */
    constructor(args: Bundle) : super(args) {

    }

    /**
     * The list is rebuilt from scratch, so a later onAttach does not duplicate buttons. checkId
     * counts only the buttons that are added: with cameras 1 (unavailable), 2 and 3 and selectedId
     * 3, buttons exist for 2 and 3 and checkId is 1. If selectedId matches no button, checkId
     * stays 0 and the first button is checked.
     */
    private fun populateRadioButtons(settings: VideoSettingsPresentation, context: Context) {
        radioGroup.removeAllViews()
        var checkId = 0
        var buttonId = 0
        var height = 0

        for (camData in settings.cameras) {
            if (!camData.isAvailable())
                continue

            // A blank name falls back to the cam string, a space and the camera id.
            var name =
                if (camData.name.isNotBlank())
                    camData.name
                else
                    context.getString(R.string.cam) + " " + camData.id
            val button = RadioButton(activity)
            // The tag carries the camera id, which onConfirmClick reads back as an Int.
            button.tag = camData.id
            button.text = name

            if (selectedId == camData.id) {
                checkId = buttonId
            }

            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            button.setTextColor(ViewUtils.getColor(activity!!, R.color.text_default))
            button.setPadding(ViewUtils.dpToPx(0f), ViewUtils.dpToPx(12f), ViewUtils.dpToPx(0f), ViewUtils.dpToPx(12f))

            radioGroup.addView(button)
            buttonId++
        }

        // RadioGroup gives each added button a generated id, which check() needs. With no
        // available camera, getChildAt(0) is null and nothing is checked.
        radioGroup.getChildAt(checkId)?.let { radioGroup.check(it.id) }
        buttonId = radioGroup.childCount
        for (i in 0 until buttonId) {
            val button: RadioButton = radioGroup.getChildAt(i) as RadioButton
            // measure(0, 0) passes UNSPECIFIED specs, so each button reports its natural height,
            // and those heights are summed for the scroll view.
            button.measure(0, 0);
            height += button.measuredHeight
        }

        val parameters = binding.scrollView.layoutParams
        val display = activity!!.windowManager.defaultDisplay
        val size = android.graphics.Point()
        display.getSize(size)
        // The list may use the screen height less 220 dp. A 1920 px screen at 3 px per dp allows
        // 1260 px, and a taller list scrolls inside that height.
        val maxHeight = size.y - ViewUtils.dpToPx(220f)

        parameters.height = if (height >= maxHeight) maxHeight else height
        binding.scrollView.layoutParams = parameters
        binding.scrollView.requestLayout()
        radioGroup.requestLayout()
    }

    private fun onConfirmClick(view: View) {
        // -1 means no button is checked, and then the dialog closes without reporting anything.
        if (radioGroup.checkedRadioButtonId != -1) {
            val id: Int = radioGroup.checkedRadioButtonId
            val radioButton = radioGroup.findViewById<View>(id) as RadioButton
            val index = radioGroup.indexOfChild(radioButton)
            val rb = radioGroup.getChildAt(index) as RadioButton
            val camId = radioButton.tag as Int
            val camName = rb.text as String

            // Picking the camera that is already selected pops the dialog without calling the
            // listener.
            if (camId != selectedId) {
                val target = targetController
                if (target is OnCameraSelectedListener) {
                    target.onCameraSelected(camId, camName)
                }
            }
        }
        router.popController(this)
    }

    private fun onCancelClick(view: View) {
        router.popController(this)
    }

    private fun onBackClick(view: View) {
        router.popController(this)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        settings?.let { val context = view.context
            populateRadioButtons(it, context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?,
    ): View {
        binding = CameraSelectBinding.inflate(inflater, container, false)

        binding.confirmButton.setOnClickListener { v -> this.onConfirmClick(v) }
        binding.cancelButton.setOnClickListener { v -> this.onCancelClick(v) }
        binding.backButton.setOnClickListener { v -> this.onBackClick(v) }
        // radioGroup is assigned here, before onAttach calls populateRadioButtons, which relies on
        // it.
        radioGroup = binding.radioGroup

        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    companion object {}
}
