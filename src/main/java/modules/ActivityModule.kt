package modules

import android.app.Activity
import dagger.Module
import dagger.Provides

/**
 * Gives the activity graph its activity (for dialogs, intents and system services).
 */
@Module
class ActivityModule(private val activity: Activity) {

    @Provides
    fun activity(): Activity = activity
}
