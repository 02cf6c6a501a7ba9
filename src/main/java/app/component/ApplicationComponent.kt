package app.component

import android.content.Context
import app.init.CompositeInitializer
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import modules.ApplicationModule

/**
 * Root graph of the app; the activity graph ([AppComponent]) is its subcomponent.
 */
@Singleton
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {

    fun mainComponentBuilder(): AppComponent.Builder

    fun initializer(): CompositeInitializer

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): ApplicationComponent
    }
}
