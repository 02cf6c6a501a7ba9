/*
 * Declares the analytics backend: context setup, user id, user properties, screen visibility
 * toggles, and events with optional parameter and value.
 */
package analytics

import android.content.Context

interface AnalyticsApi {

    fun initialize(context: Context)

    fun setUserId(userId: String)

    fun setUserProperty(name: String, value: String)

    fun setScreenVisible(screen: String, isVisible: Boolean)

    fun postEvent(key: String, param: String? = null, value: String? = null)
}
