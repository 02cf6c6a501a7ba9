// Stand-in for Huawei HMS push's HmsInstanceId (not served by any registry here): without Huawei
// Mobile Services no push token can be had, so getToken fails as HMS does then.
package com.huawei.hms.aaid

import android.content.Context
import com.huawei.hms.common.ApiException

class HmsInstanceId private constructor() {

    fun getToken(appId: String, scope: String): String =
        throw ApiException(SERVICE_MISSING, "Huawei Mobile Services are not available")

    companion object {
        private const val SERVICE_MISSING = 1

        @JvmStatic
        fun getInstance(context: Context): HmsInstanceId = HmsInstanceId()
    }
}
