package fields

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import validators.Validator

/**
 * An input of a command form: a label, the edit field and the message of the first failed check.
 */
class FieldView(context: Context, val fieldType: FieldType) : LinearLayout(context) {

    private val label = TextView(context)
    val editText = EditText(context)
    private val error = TextView(context).apply {
        setTextColor(Color.rgb(0xD3, 0x2F, 0x2F))
        visibility = View.GONE
    }
    private val validators = ArrayList<Validator>()

    var name: String = ""
        private set

    val value: String
        get() = editText.text.toString()

    init {
        orientation = VERTICAL
        addView(label)
        addView(editText)
        addView(error)
        editText.inputType = when (fieldType) {
            FieldType.NUMBER -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    InputType.TYPE_NUMBER_FLAG_SIGNED
            else -> InputType.TYPE_CLASS_TEXT
        }
    }

    fun setName(name: String) {
        this.name = name
        label.text = name
    }

    fun setHint(hint: String?) {
        editText.hint = hint
    }

    fun setValue(value: String?) {
        editText.setText(value.orEmpty())
    }

    fun enableMultiline() {
        editText.inputType = editText.inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        editText.minLines = 2
    }

    fun setInputType(inputType: Int) {
        editText.inputType = inputType
    }

    fun addValidator(validator: Validator) {
        validators.add(validator)
    }

    /**
     * Runs the checks in the order they were added and shows the first failure; null when the
     * value passes all of them.
     */
    fun validate(): String? {
        val failed = validators.firstOrNull { !it.isValid(value) }
        error.text = failed?.message
        error.visibility = if (failed == null) View.GONE else View.VISIBLE
        return failed?.message
    }
}

object FieldViewFactory {
    fun create(activity: Activity, type: FieldType): FieldView = FieldView(activity, type)
}

/**
 * Sets up a [FieldView] step by step; [build] returns it.
 */
class FieldViewBuilder(private val fieldView: FieldView) {
    fun setName(name: String) = fieldView.setName(name)

    fun setHint(hint: String?) = fieldView.setHint(hint)

    fun setValue(value: String?) = fieldView.setValue(value)

    fun enableMultiline() = fieldView.enableMultiline()

    fun setInputType(inputType: Int) = fieldView.setInputType(inputType)

    fun addValidator(validator: Validator) = fieldView.addValidator(validator)

    fun build(): View = fieldView
}
