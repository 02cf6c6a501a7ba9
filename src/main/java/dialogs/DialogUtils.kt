/*
 * Builds two AlertDialogs whose buttons each dismiss the dialog before running the caller's
 * callback. createUpdateDialog only creates its dialog, so the caller must call show; confirm
 * shows its own.
 */
package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import ch.twotrack.twotrackgpstracking.R

/**
 * Builders of the app's simple dialogs.
 */
object DialogUtils {

    /**
     * "New version" dialog: Update runs [onPositiveButton], Skip runs [onNegativeButton].
     */
    fun createUpdateDialog(
        context: Context,
        message: String,
        title: String,
        onPositiveButton: () -> Unit,
        onNegativeButton: () -> Unit
    ): AlertDialog {
        // With no cancel listener here, backing out of this dialog runs neither callback.
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.update) { dialog, _ ->
                dialog.dismiss()
                onPositiveButton()
            }
            .setNegativeButton(R.string.skip) { dialog, _ ->
                dialog.dismiss()
                onNegativeButton()
            }
            .create()
    }

    /**
     * Asks [message] with OK and Cancel; shows the dialog.
     */
    fun confirm(context: Context, message: String, onConfirm: () -> Unit, onCancel: () -> Unit): AlertDialog {
        return AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                onConfirm()
            }
            .setNegativeButton(R.string.cancel_action) { dialog, _ ->
                dialog.dismiss()
                // dismiss does not fire the cancel listener, so Cancel runs onCancel once. The
                // back key or an outside tap reaches onCancel through the listener below instead.
                onCancel()
            }
            .setOnCancelListener { onCancel() }
            .show()
    }
}
