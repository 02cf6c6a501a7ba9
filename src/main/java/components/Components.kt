/*
 * Small shared Compose pieces: a fixed-height gap, a divider that takes the caller's modifier, and
 * a centred hint text in the theme's secondary colour that fills the space it is given.
 */
package components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import theme.AppTheme
import theme.fontSizeBody
import theme.paddingMedium

/**
 * Draws nothing and sets only a height, so it adds vertical space in a column.
 */
@Composable
fun VerticalSpacer(height: Dp) {
    Spacer(modifier = Modifier.height(height))
}

/**
 * Passes the caller's modifier straight to the Material Divider, so colour and thickness are
 * Divider's defaults.
 */
@Composable
fun HorizontalDivider(modifier: Modifier = Modifier) {
    Divider(modifier = modifier)
}

/**
 * A centred hint in place of an empty list.
 */
@Composable
fun PlaceholderText(text: String) {
    // fillMaxSize comes before padding, so the padding sits inside the full-size box and the text
    // is centred in the space that remains.
    Box(modifier = Modifier.fillMaxSize().padding(paddingMedium), contentAlignment = Alignment.Center) {
        // TextAlign.Center also centres each line of a wrapped hint, while contentAlignment only
        // places the whole Text block.
        Text(
            text = text,
            color = AppTheme.colors.secondaryText,
            fontSize = fontSizeBody,
            textAlign = TextAlign.Center
        )
    }
}
