package toolbar

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import theme.AppTheme

/**
 * The screen's top bar: a back button and the title.
 */
@Composable
fun AppTopBar(
    title: String,
    windowInsets: WindowInsets,
    onBackClick: () -> Unit,
) {
    TopAppBar(
        title = { Text(title) },
        windowInsets = windowInsets,
        navigationIcon = {
            IconButton(onClick = onBackClick) {
                Icon(Icons.Filled.ArrowBack, contentDescription = null)
            }
        },
        backgroundColor = AppTheme.colors.background,
    )
}
