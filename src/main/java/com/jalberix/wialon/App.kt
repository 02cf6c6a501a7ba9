package com.jalberix.wialon

import android.app.Application
import android.content.Context
import app.component.ApplicationComponent
import app.component.DaggerApplicationComponent
import com.google.firebase.FirebaseApp

/**
 * Holds the application-wide Dagger graph and runs the start-up initializers once.
 */
class App : Application() {

    private lateinit var applicationComponent: ApplicationComponent

    override fun onCreate() {
        super.onCreate()
        // FirebaseInitProvider (manifest) normally did this already; its options are app resources.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
        applicationComponent = DaggerApplicationComponent.factory().create(this)
        applicationComponent.initializer().initialize()
    }

    fun appComponent(): ApplicationComponent = applicationComponent

    companion object {
        fun from(context: Context): App = context.applicationContext as App
    }
}
