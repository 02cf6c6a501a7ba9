package app.common

import android.content.Context

/**
 * The application's context, handed to code that lives outside the DI graph.
 */
class AppContext(val context: Context)
