/*
 * Shows a centered circular spinner over a full-width box painted in the given color, which
 * defaults to the theme's progress background.
 */
package app.ui.progress

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import theme.AppTheme

@Composable
fun AppCircularProgressIndicator(modifier: Modifier = Modifier, color: Color = AppTheme.colors.progressBackground) {
    // fillMaxWidth and background are chained after the caller's modifier, and because the
    // clickable is disabled its empty handler never runs.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(color)
            .clickable(enabled = false) {

            },
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
