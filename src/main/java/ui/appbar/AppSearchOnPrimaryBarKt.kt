/*
 * Draws a single-line search field on the primary color bar and keeps its focus in step with the
 * on-screen keyboard. The caller owns the text: it passes value in and gets edits through
 * onValueChange. keyboardAsState supplies a Boolean that a global layout listener updates from
 * window insets. When that value turns false, an effect clears focus, and losing focus in turn
 * hides the keyboard. KeyboardListenerDisposable removes the listener when the view tree observer
 * changes or the composable leaves.
 */
package ui.appbar

import android.view.View
import android.view.ViewTreeObserver

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import theme.AppTheme
import theme.appBarElevation
import theme.searchCornerRadius
import theme.searchTextSize

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AppSearchOnPrimaryBar(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    onFocus: () -> Unit
) {
    // The indicator colors are transparent, so the line drawn by indicatorLine below stays
    // invisible in every state. The same colors also feed the cursor brush and the decoration box.
    val colors = TextFieldDefaults.textFieldColors(
        backgroundColor = AppTheme.colors.primary,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent,
    )
    val textStyle = TextStyle(color = AppTheme.colors.onPrimary, fontSize = searchTextSize)
    val textFieldShape = RoundedCornerShape(searchCornerRadius)
    // The text field, the indicator line and the decoration box share this one interaction source,
    // so all three see the same focus and press state.
    val interactionSource = remember { MutableInteractionSource() }
    // This holds the software keyboard controller, which can be null, so each hide call below is a
    // safe call.
    val focusRequester = LocalSoftwareKeyboardController.current
    val localFocusManager = LocalFocusManager.current
    val isFocused = remember { FocusRequester() }
    // Reading the delegated state here makes this composable recompose whenever the keyboard shows
    // or hides.
    val isKeyboardOpen by keyboardAsState()
    // Drop focus from the field once the keyboard has been hidden
    LaunchedEffect(isKeyboardOpen) {
        // This runs only when the keyboard state changes, including the first composition, when
        // the state is still false because no layout has reported yet.
        if (!isKeyboardOpen) {
            localFocusManager.clearFocus()
        }
    }
    val height = appBarElevation
    Surface(
        modifier = modifier
            .clip(textFieldShape)
            .background(AppTheme.colors.primary)
            .fillMaxWidth(),
        elevation = height
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = with(TextFieldDefaults) {
                // indicatorLine is a member extension of TextFieldDefaults, so it has to be called
                // inside this with block. It draws the bottom line from the shared colors and
                // interaction source.
                Modifier.indicatorLine(
                    enabled = true,
                    isError = false,
                    interactionSource = interactionSource,
                    colors = colors
                )
            }
                .fillMaxWidth()
                .background(AppTheme.colors.primary)
                .height(44.dp)
                .focusRequester(isFocused)
                .onFocusChanged { focusState ->
                    if (!focusState.isFocused) {
                        // Losing focus hides the keyboard, and gaining focus calls onFocus.
                        // Together with the effect above, hiding the keyboard clears focus and
                        // clearing focus hides the keyboard, whichever happens first.
                        focusRequester?.hide()
                    } else onFocus()
                },
            textStyle = textStyle,
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusRequester?.hide()
                    localFocusManager.clearFocus()
                }
            ),
            singleLine = true,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(colors.cursorColor(false).value),
            decorationBox = { innerTextField ->
                TextFieldDefaults.TextFieldDecorationBox(
                    value = value,
                    innerTextField = innerTextField,
                    enabled = true,
                    singleLine = true,
                    visualTransformation = VisualTransformation.None,
                    interactionSource = interactionSource,
                    placeholder = AppSearchOnPrimaryBarSingletons.placeholder,
                    leadingIcon = AppSearchOnPrimaryBarSingletons.leadingIcon,
                    trailingIcon = {
                        if (value.isNotEmpty()) {
                            // The clear button shows only while there is text. A click sends an
                            // empty string through onValueChange, and the caller must then update
                            // value.
                            IconButton(
                                onClick = { onValueChange("") },
                                content = AppSearchOnPrimaryBarSingletons.clearIcon
                            )
                        }
                    },
                    colors = colors,
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
                )
            }
        )
    }
}

// Reports whether the on-screen keyboard is visible; unknown insets count as visible
@Composable
fun keyboardAsState(): State<Boolean> {
    // The value starts as false and changes only when the listener below runs after a layout pass.
    val keyboardState = remember { mutableStateOf(false) }
    val view: View = LocalView.current
    val viewTreeObserver = view.viewTreeObserver
    // The effect is keyed on the observer, so a new observer gets a fresh listener and the
    // returned disposable removes the old one.
    DisposableEffect(viewTreeObserver) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val rootInsets = ViewCompat.getRootWindowInsets(view)
            // Root insets are null while the view is not attached, and that case falls back to
            // true. Writing an unchanged Boolean does not trigger recomposition.
            keyboardState.value = rootInsets?.isVisible(WindowInsetsCompat.Type.ime()) ?: true
        }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Returning this object as the effect result makes Compose call its dispose, which removes
        // the listener.
        KeyboardListenerDisposable(viewTreeObserver, listener)
    }
    return keyboardState
}
