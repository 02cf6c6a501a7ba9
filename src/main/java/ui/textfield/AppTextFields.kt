/*
 * Two form fields in the app theme: a single-line, full-width search field whose trailing clear
 * button appears only while it has text, and a labelled outlined field that blocks input past a
 * length limit and can show a message under it.
 */
package ui.textfield

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import theme.AppTheme
import theme.fontSizeBody

/**
 * A search field with a search icon and, while it has text, a cross that clears it.
 */
@Composable
fun AppSearchTextField(
    text: String,
    onTextChanged: (String) -> Unit,
    onCrossButtonClick: () -> Unit
) {
    // The field keeps no state of its own; it shows only the text the caller passes back after
    // onTextChanged.
    TextField(
        value = text,
        onValueChange = onTextChanged,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        placeholder = AppSearchTextFieldSingletons.searchLabel,
        leadingIcon = AppSearchTextFieldSingletons.leadingIcon,
        trailingIcon = if (text.isNotEmpty()) {
            { IconButton(onClick = onCrossButtonClick, content = AppSearchTextFieldSingletons.trailingIcon) }
        } else {
            // Empty text gives a null trailing icon, so no clear button takes space.
            null
        }
    )
}

/**
 * A labelled text field that keeps at most [maximumLength] characters and shows [message] below
 * it, in red when the value is not valid.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    isValid: Boolean,
    message: String,
    isLabelVisible: Boolean,
    isMessageVisible: Boolean,
    maximumLength: Int,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // An edit that would exceed maximumLength is dropped entirely rather than cut: pasting 12
        // characters into a field limited to 10 keeps the old value.
        OutlinedTextField(
            value = value,
            onValueChange = { if (it.length <= maximumLength) onValueChange(it) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            isError = !isValid,
            label = if (isLabelVisible) {
                { Text(text = label) }
            } else {
                null
            }
        )
        if (isMessageVisible) {
            // Valid values show the message in the theme's secondary text colour, invalid ones in
            // a fixed red.
            Text(
                text = message,
                color = if (isValid) AppTheme.colors.secondaryText else Color(0xFFC62828),
                fontSize = fontSizeBody
            )
        }
    }
}
