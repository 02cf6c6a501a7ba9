package app.map

/**
 * A callback interface when any action has been completed.
 */
interface ResultCallback {
    /**
     * Called when a action finish execution.
     *
     * @param result the result set by the action.
     */
    fun onResult(result: Any?)
}
