package modules

import app.monitoring2.MonitoringUnitsPresenter
import app.monitoring2.UnitsPresenter
import dagger.Binds
import dagger.Module

/**
 * The monitoring lists' bindings: the unit list adapter injects its presenter by its interface.
 */
@Module
abstract class MonitoringModule {

    @Binds
    abstract fun unitsPresenter(presenter: MonitoringUnitsPresenter): UnitsPresenter
}
