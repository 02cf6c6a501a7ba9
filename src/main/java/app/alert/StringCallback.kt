/*
 * A single-method callback that delivers a nullable String result.
 */
package app.alert

interface StringCallback {
    fun onResult(id: String?)
}
