package app.navigation

import app.root.RootView
import com.bluelinelabs.conductor.Controller

/**
 * Shows or hides the root screen's bottom bar from one of its pages (or their children).
 */
fun Controller.toggleBottomNavigationBar(visible: Boolean) {
    var host = parentController
    while (host != null && host !is RootView) {
        host = host.parentController
    }
    (host as? RootView)?.updateCurrentScreen(visible, 0L)
}
