/*
 * Shows a command's parameter form for the given units and sends it. On a new view state the
 * fragment asks the presenter for the command. showCommand turns each parameter into an input view
 * with validators and keeps the fields in pendingCommand, a TrackViewModel. Send checks that model
 * and lets it send, and SendCallbacks forwards the produced value to
 * presenter.sendCommandWithValue. onCommandSent and onCommandError hide the progress bar, show a
 * message and leave the screen. binding is assigned in onCreateView and must exist before
 * showCommand, the send click or those callbacks use it.
 */
package app.commands

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.alert.ViewStateScreen
import app.ui.binding.CommandSendBinding
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity
import commandmodel.Command
import commandmodel.CommandParameter
import fields.FieldType
import fields.FieldTypeParser
import fields.FieldViewBuilder
import fields.FieldViewFactory
import mappers.toCommandField
import app.ui.common.hide
import app.ui.common.show
import validators.EmptyFieldValidator
import validators.MaxLengthValidator
import validators.RangeValidator
import java.util.ArrayList

class CommandSendFragment : ViewStateScreen<CommandsView, CommandPresenter, CommandViewState>, CommandsView {

    companion object

    /**
     * Null until showCommand completes without an exception; while it is null, a Send click does
     * nothing.
     */
    private var pendingCommand: TrackViewModel? = null
    private lateinit var binding: CommandSendBinding
    val unitIds: LongArray
    private val commandName: String

    constructor(unitId: LongArray, commandName: String) {
        this.unitIds = unitId
        this.commandName = commandName
        // Both values go into args under the same keys that the Bundle constructor and
        // onNewViewStateInstance read back.
        args.putLongArray(".arg_unit_id", unitId)
        args.putString(".arg_command_name", commandName)
    }

    /**
     * Rebuilds through the constructor above, which writes the values back into args; a missing
     * key gives an empty id array or an empty name.
     */
    constructor(args: Bundle) : this(
        args.getLongArray(".arg_unit_id") ?: longArrayOf(),
        args.getString(".arg_command_name") ?: ""
    )

    override fun createPresenter(): CommandPresenter {
        return component.commandsPresenter()
    }

    override fun createViewState(): CommandViewState {
        return CommandViewState()
    }

    override fun onNewViewStateInstance() {
        val unitIds = args.getLongArray(".arg_unit_id") ?: longArrayOf()
        val commandName = args.getString(".arg_command_name") ?: ""

        presenter.sendCommand(unitIds, commandName)
    }

    /**
     * Adds an out-of-bounds validator when both range values are set and not both zero.
     */
    private fun validateRange(builder: FieldViewBuilder, from: Double?, to: Double?) {
        if(from == null || to == null)
            return
        // Example: from = -5.0 and to = 0.0 still adds a RangeValidator, because only the pair 0.0
        // and 0.0 is skipped; a null on either side skips it too.
        if(from == 0.0 && to == 0.0)
            return

        builder.addValidator(
            RangeValidator(
                from,
                to,
                resources!!.getString(
                    R.string.commands_error_out_of_bounds,
                    from.toString(),
                    to.toString()
                )
            )
        )
    }

    private fun createFieldView(v: CommandField): View {
        val typeParser = FieldTypeParser()
        // Both !! throw when the type is null or cannot be parsed; showCommand catches that
        // exception and leaves the screen.
        val fieldType = typeParser.parse(v.type!!)!!
        val builder = FieldViewFactory.create(activity!!, fieldType)
        val r = FieldViewBuilder(builder)
        r.setName(v.name!!)
        r.setHint(v.hint)
        r.setValue(v.value)

        if(fieldType == FieldType.TEXT || fieldType == FieldType.FILE)
            r.enableMultiline()

        // Fields with no format get only the generic checks: a length cap when maxLength is above
        // 0, and an empty check only when the field is required. Formatted fields go to
        // validateField instead.
        if (v.format == null || v.format!!.isEmpty()) {
            if (v.maxLength != null && v.maxLength!!.toInt() > 0) {
                r.addValidator(
                    MaxLengthValidator(
                        v.maxLength!!,
                        resources!!.getString(R.string.commands_error_max_length, v.maxLength.toString())
                    )
                )
            }
            if (v.isRequired)
                r.addValidator(EmptyFieldValidator(resources!!.getString(R.string.commands_error_empty_field)))
        } else {
            validateField(r, v)
        }

        val result = r.build()
        // The built view is kept on the same CommandField object that showCommand later hands to
        // TrackViewModel.
        v.view = result
        return result
    }

    private fun onBackClick() {
        activity?.onBackPressed()
    }

    private fun onSendClick() {
        binding.sendButton.isEnabled = false
        runIfConnected {
            // pendingCommand is only set once showCommand has built every field of the form.
            if(pendingCommand == null)
                return@runIfConnected
            val pc = pendingCommand!!
            // An invalid form stops here, before the progress bar is shown.
            if(!pc.isValid())
                return@runIfConnected
            binding.progressBar.show()
            // The outcome comes back through SendCallbacks: onSuccess passes the value to the
            // presenter, and onFailure calls onCommandError.
            pc.send(SendCallbacks())
        }
        binding.sendButton.isEnabled = true
    }

    /**
     * Sets the input type and validators that match the field's format.
     */
    private fun validateField(r: FieldViewBuilder, v: CommandField) {
        val from = v.min
        val to = v.max
        val maxLength = v.maxLength

        // float is tested before integer, so a format containing both words gets the decimal
        // keyboard. Numeric formats always get the empty check, even when the field is not
        // required. Example: format float, min 0.5, max 10.0 gives a decimal keyboard, the empty
        // check and a 0.5 to 10.0 range check.
        if(v.format.contains("float")) {
            r.setInputType(InputType.TYPE_CLASS_NUMBER or
                InputType.TYPE_NUMBER_FLAG_DECIMAL)
            r.addValidator(EmptyFieldValidator(resources!!.getString(R.string.commands_error_empty_field)))
            validateRange(r, from, to)
        } else if(v.format.contains("integer")) {
            r.setInputType(InputType.TYPE_CLASS_NUMBER)
            r.addValidator(EmptyFieldValidator(resources!!.getString(R.string.commands_error_empty_field)))
            validateRange(r, from, to)
        } else {
            if(maxLength != null && maxLength.toInt() > 0) {
                r.addValidator(
                    MaxLengthValidator(
                        maxLength,
                        resources!!.getString(R.string.commands_error_max_length, maxLength.toString())
                    )
                )
            }
            if(v.isRequired)
                r.addValidator(EmptyFieldValidator(resources!!.getString(R.string.commands_error_empty_field)))
        }
    }

    override fun onCommandSent() {
        // When view is null, returns without touching binding.
        if (view == null) {
            return
        }
        // Hides the progress bar shown by onSendClick, confirms with a toast and leaves the
        // screen.
        binding.progressBar.hide()
        showToast(resources!!.getString(R.string.commands_sent_success))
        activity?.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = CommandSendBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { onBackClick() }
        binding.sendButton.setOnClickListener { onSendClick() }
        binding.root.setPadding(0, 0, 0, MainActivity.getBottomInset());
        binding.toolbar.setTitle(commandName)

        return binding.root
    }

    override fun showCommand(command: Command) {
        // With no parameters, no fields are added and Send sends an empty value.
        if(command.form == null || command.form!!.parameters.size == 0) {
            pendingCommand = TrackViewModel(ArrayList(), command.form?.type)
            return
        }
        // Any failure while mapping or building a field ends in the catch below, and
        // pendingCommand is then not set. Example: if the second of three parameters has a null
        // type, the first view is already in fieldsContainer when the loop stops.
        try {
            val commandsList = ArrayList<CommandField>()
            for (iOCommand: Any in command.form!!.parameters) {
                val commandChild = toCommandField(iOCommand as CommandParameter)
                // Each view is added to the container before its field joins the list, so list
                // order matches screen order.
                binding.fieldsContainer.addView(createFieldView(commandChild))
                commandsList.add(commandChild)
            }
            pendingCommand = TrackViewModel(
                    commandsList, command.form?.type)
        } catch (e: Exception) {
            e.printStackTrace()
            activity?.onBackPressed()
        }
    }

    /**
     * Also reached from SendCallbacks.onFailure; the view check keeps a late call from using
     * binding once the view is gone.
     */
    override fun onCommandError() {
        if(view == null) {
            return
        }
        binding.progressBar.hide()
        showErrorMessage(resources!!.getString(R.string.commands_error_common))
        activity?.onBackPressed()
    }

    override fun handleBack(): Boolean {
        hideKeyboardDelayed()
        return super.handleBack()
    }

    private inner class SendCallbacks : TrackViewModel.Callback {

        override fun onSuccess(result: String) {
            presenter.sendCommandWithValue(unitIds, commandName, result);
        }

        override fun onFailure(result: String, failedView: View) {
            // The failure text and the failed view are not used; only the common error message is
            // shown.
            onCommandError()
        }

    }

}
