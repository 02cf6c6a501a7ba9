package com.jalberix.wialon.presentation

/**
 * A screen shown inside another one (e.g. the map under the geofence lists) that is told while its
 * host loads.
 */
interface BaseMvpView {
    fun notifyChildrenLoading(isLoading: Boolean)
}
