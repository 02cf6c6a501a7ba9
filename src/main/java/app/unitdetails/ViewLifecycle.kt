package app.unitdetails

/**
 * Lifecycle callbacks with empty default implementations.
 * */
interface ViewLifecycle {

    /**
     * Handles onStart event.
     * */
    fun onStart() {
    }

    /**
     * Handles onStop event.
     * */
    fun onStop() {
    }
}
