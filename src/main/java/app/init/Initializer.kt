package app.init

/**
 * One step of the app's start, run once from the application class.
 */
interface Initializer {
    fun initialize()
}
