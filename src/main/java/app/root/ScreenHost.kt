package app.root

/**
 * The root screen as host of its pages.
 */
interface ScreenHost {

    /**
     * A page that takes data when the root screen opens it (openPage(page, data)).
     */
    interface Listener {
        fun setInitialData(data: Any?)

        /**
         * The page is shown again; [isUpdate] is true when it got new data.
         */
        fun onResumeLoad(isUpdate: Boolean) {
        }

        fun loadPendingData()
    }
}
