/*
 * One callback that reports a changed integer index to its listener.
 */
package app.geofence

interface IndexListener {

    fun onIndexChanged(index: Int)
}
