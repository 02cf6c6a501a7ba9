package app.component

import dagger.Subcomponent

/**
 * Injects list rows and adapters that live outside a controller.
 */
@Subcomponent
interface StreamingInjector {

    fun inject(adapter: app.monitoring2.UnitsListAdapter)

    fun inject(holder: app.geofence.ui.GeoFenceViewHolder)

    @Subcomponent.Builder
    interface Builder {
        fun build(): StreamingInjector
    }
}
