/*
 * A callback with no arguments and no result; MapView2.setCameraIdleCallback takes one.
 */
package app.map

interface Action {
    fun run()
}
