/*
 * A callback with no arguments, invoked through its single method onRefreshCompleted.
 */
package app.map

interface OnRefreshListener {
    fun onRefreshCompleted()
}
