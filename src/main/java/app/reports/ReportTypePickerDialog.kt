/*
 * Shows a Conductor dialog for choosing landscape or portrait orientation. The current choice
 * comes in through the constructor and is also written to args, so the Bundle constructor can
 * rebuild it when the controller is recreated. The listener is kept as the target controller.
 * onCreateView checks the radio button for the stored choice and wires the three buttons. Confirm
 * reports the checked orientation, then every button pops the dialog.
 */
package app.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import app.ui.binding.ReportTypePickerBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller

class ReportTypePickerDialog<T> :
    Controller where T : Controller, T : ReportTypePickerDialog.OnTypeSelectedListener {

    private var selectedType: OrientationType = OrientationType.LANDSCAPE
    private lateinit var binding: ReportTypePickerBinding
    private lateinit var radioGroup: RadioGroup

    constructor(selectedType: OrientationType, listener: T) : super() {
        this.selectedType = selectedType
        // The key must match the one read in the Bundle constructor below.
        args.putString("selectedType", selectedType.name)
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        // A missing key falls back to LANDSCAPE. A stored name that matches no enum constant makes
        // valueOf throw.
        selectedType =
            OrientationType.valueOf(args.getString("selectedType") ?: OrientationType.LANDSCAPE.name)
    }

    private fun onConfirmClick(v: View) {
        // If no radio button is checked, neither branch runs, so no callback fires, but the dialog
        // is still popped.
        when (binding.radioGroup.checkedRadioButtonId) {
            R.id.albumRadioButton -> {
                val listener = targetController
                // The target is checked at runtime because it is stored as a plain Controller. If
                // it does not implement the listener, the choice is dropped.
                if (listener is OnTypeSelectedListener) {
                    listener.onTypeSelected(OrientationType.LANDSCAPE)
                }
            }

            R.id.portraitRadioButton -> {
                val listener = targetController
                if (listener is OnTypeSelectedListener) {
                    listener.onTypeSelected(OrientationType.PORTRAIT)
                }
            }
        }
        router.popController(this)
    }

    private fun onCancelClick(v: View) {
        router.popController(this)
    }

    private fun onCloseClick(v: View) {
        router.popController(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = ReportTypePickerBinding.inflate(inflater, container, false)
        // Exhaustive over both enum values, so the stored choice is always preselected.
        when(selectedType) {
            OrientationType.LANDSCAPE -> binding.radioGroup.check(R.id.albumRadioButton)
            OrientationType.PORTRAIT -> binding.radioGroup.check(R.id.portraitRadioButton)
        }
        binding.confirmButton.setOnClickListener(::onConfirmClick)
        binding.cancelButton.setOnClickListener(::onCancelClick)
        binding.closeButton.setOnClickListener(::onCloseClick)
        radioGroup = binding.radioGroup
        return binding.root
    }

    companion object {
        enum class OrientationType(val label: String) {
            LANDSCAPE("landscap"),
            PORTRAIT("portrait")
        }
    }

    interface OnTypeSelectedListener {
        fun onTypeSelected(type: OrientationType)
    }
}
