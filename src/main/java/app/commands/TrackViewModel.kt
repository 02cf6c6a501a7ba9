package app.commands

import android.view.View
import com.google.gson.JsonObject
import fields.FieldView

/**
 * Holds the input fields of one command form: checks them and puts their values together into
 * the command's parameter string. A "json" form sends a JSON object of name to value (numbers for
 * "float" and "integer" fields); any other form sends the values in field order, separated by
 * commas.
 */
class TrackViewModel(
    private val fields: List<CommandField>,
    private val formType: String?
) {

    /**
     * Checks every field, so each invalid one shows its message.
     */
    fun isValid(): Boolean = fields.map { (it.view as? FieldView)?.validate() == null }.all { it }

    fun send(callback: Callback) {
        for (field in fields) {
            val fieldView = field.view as? FieldView ?: continue
            val message = fieldView.validate()
            if (message != null) {
                callback.onFailure(message, fieldView)
                return
            }
        }
        callback.onSuccess(serialize())
    }

    private fun serialize(): String {
        if (formType == FORM_TYPE_JSON) {
            val json = JsonObject()
            for (field in fields) {
                val value = (field.view as? FieldView)?.value ?: field.value ?: ""
                val format = field.format.orEmpty()
                when {
                    format.contains("float") && value.toDoubleOrNull() != null ->
                        json.addProperty(field.name, value.toDouble())
                    format.contains("integer") && value.toLongOrNull() != null ->
                        json.addProperty(field.name, value.toLong())
                    else -> json.addProperty(field.name, value)
                }
            }
            return json.toString()
        }
        return fields.joinToString(",") { (it.view as? FieldView)?.value ?: it.value ?: "" }
    }

    interface Callback {
        fun onSuccess(result: String)
        fun onFailure(result: String, failedView: View)
    }

    companion object {
        private const val FORM_TYPE_JSON = "json"
    }
}
