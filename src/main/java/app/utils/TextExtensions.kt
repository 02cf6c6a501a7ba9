/*
 * Turns the platform's three-callback TextWatcher into one String callback fired after each edit;
 * each call adds another watcher.
 */
package app.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Calls [onChanged] with the new text after every edit.
 */
fun EditText.onTextChanged(onChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // A null Editable becomes an empty string.
            onChanged(s?.toString() ?: "")
        }
    })
}
