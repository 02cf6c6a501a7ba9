package app.utils

import android.content.Context
import android.content.res.Configuration

/**
 * True while the app shows its night (dark) resources.
 */
fun isDarkTheme(context: Context): Boolean =
    (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
