/*
 * Builds two AlertDialogs that cannot be dismissed by a back press or an outside touch, so a
 * button callback always ends them. The rate dialog maps each of three buttons to its own
 * callback. The feedback dialog adds a padded multi-line text field, and a text watcher enables or
 * disables the send button.
 */
package app.dialogs

import android.app.Activity
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog

/**
 * A question with three answers, each with its own callback.
 */
fun createRateDialog(
    activity: Activity,
    message: String,
    title: String,
    btnPositive: String,
    btnNeutral: String,
    btnNegative: String,
    onPositiveClick: () -> Unit,
    onNeutralClick: () -> Unit,
    onNegativeClick: () -> Unit
): AlertDialog = AlertDialog.Builder(activity)
    .setTitle(title)
    .setMessage(message)
    .setPositiveButton(btnPositive) { _, _ -> onPositiveClick() }
    .setNeutralButton(btnNeutral) { _, _ -> onNeutralClick() }
    .setNegativeButton(btnNegative) { _, _ -> onNegativeClick() }
    .setCancelable(false)
    .create()

/**
 * A text field under the message; the send button is enabled while the text is not blank and
 * passes the text on. parent gives the field its layout params.
 */
fun createFeedbackDialog(
    activity: Activity,
    message: String,
    parent: ViewGroup,
    onPositiveClick: (String) -> Unit,
    onNeutralClick: () -> Unit
): AlertDialog {
    // minLines 3 gives the field three lines of height even when it is empty.
    val field = EditText(activity).apply { minLines = 3 }
    val frame = FrameLayout(activity).apply {
        // 16 dp turned into pixels: at a density of 2.0 the padding on each side is 32 px.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        // The field takes the parent's layout width, or fills the frame when the parent has no
        // layout params.
        addView(field, FrameLayout.LayoutParams(parent.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
    // The positive callback reads the field when it is clicked, so it gets the text as it stands
    // then.
    val dialog = AlertDialog.Builder(activity)
        .setMessage(message)
        .setView(frame)
        .setPositiveButton(android.R.string.ok) { _, _ -> onPositiveClick(field.text.toString()) }
        .setNeutralButton(android.R.string.cancel) { _, _ -> onNeutralClick() }
        .setCancelable(false)
        .create()
    // The watcher is added after create because it needs the dialog's button. getButton may return
    // null before the dialog is shown, and the ?. skips that case.
    field.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Blank text such as "   " disables the send button, and any non-blank character
            // enables it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !s.isNullOrBlank()
        }
    })
    return dialog
}
