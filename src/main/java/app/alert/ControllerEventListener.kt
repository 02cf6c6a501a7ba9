/*
 * A single-method callback, usable as a lambda, for AlertEvent values.
 */
package app.alert

fun interface ControllerEventListener {
    fun onEvent(event: AlertEvent)
}
