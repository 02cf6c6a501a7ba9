package app.screen

import com.bluelinelabs.conductor.Controller

object ScreenHelper {

    /**
     * Keeps the screen's view while it is detached (retain = true), so a page of the root pager
     * shows the same state when it is attached again; false lets Conductor release it.
     */
    fun attach(controller: Controller, retain: Boolean) {
        controller.retainViewMode = if (retain) {
            Controller.RetainViewMode.RETAIN_DETACH
        } else {
            Controller.RetainViewMode.RELEASE_DETACH
        }
    }
}
