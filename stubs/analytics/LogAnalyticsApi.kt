// Stand-in for the analytics SDK behind analytics.AnalyticsApi (Firebase Analytics in the product,
// not in this build): it writes what would be sent to the log, and keeps nothing.
package analytics

import android.content.Context
import android.util.Log
import javax.inject.Inject

class LogAnalyticsApi @Inject constructor() : AnalyticsApi {

    override fun initialize(context: Context) {
        Log.i(TAG, "initialize")
    }

    override fun setUserId(userId: String) {
        Log.i(TAG, "user id: $userId")
    }

    override fun setUserProperty(name: String, value: String) {
        Log.i(TAG, "user property: $name = $value")
    }

    override fun setScreenVisible(screen: String, isVisible: Boolean) {
        Log.i(TAG, "screen $screen visible: $isVisible")
    }

    override fun postEvent(key: String, param: String?, value: String?) {
        Log.i(TAG, "event: $key $param $value")
    }

    private companion object {
        const val TAG = "Analytics"
    }
}
