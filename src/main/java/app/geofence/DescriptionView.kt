/*
 * Callbacks the description presenter uses to report save results and loading to its screen.
 */
package app.geofence

import app.alert.StatusView

interface DescriptionView : StatusView {

    fun onDescriptionUpdated()

    fun onDescriptionUpdateError()

    fun showLoading(show: Boolean)
}
