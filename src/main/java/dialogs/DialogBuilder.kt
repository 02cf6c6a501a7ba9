/*
 * Wraps an AlertDialog.Builder for the given activity. Each setter forwards to it and returns
 * this, so calls chain until show builds the dialog, displays it and returns it.
 */
package dialogs

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * A confirmation dialog: a message and two buttons.
 */
class DialogBuilder(activity: Activity) {

    private val builder = AlertDialog.Builder(activity)

    fun setMessage(message: String): DialogBuilder {
        builder.setMessage(message)
        return this
    }

    fun setNegativeButton(text: String, onClick: (DialogInterface, Int) -> Unit): DialogBuilder {
        // A second call replaces the earlier button.
        builder.setNegativeButton(text, onClick)
        return this
    }

    fun setPositiveButton(text: String, onClick: (DialogInterface, Int) -> Unit): DialogBuilder {
        builder.setPositiveButton(text, onClick)
        return this
    }

    fun show(): AlertDialog = builder.show()
}
