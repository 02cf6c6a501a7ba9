package modules

import dagger.Module

/**
 * Application-wide bindings: the start-up initializers and the modules of the areas.
 */
@Module(includes = [InitializersModule::class, CoreModule::class, ReportsModule::class, RemoteModule::class])
class ApplicationModule
