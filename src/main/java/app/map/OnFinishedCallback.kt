/*
 * A completion callback with no arguments; MapView2.setOnMapLoadedCallback takes one.
 */
package app.map

interface OnFinishedCallback {
    fun onFinished()
}
