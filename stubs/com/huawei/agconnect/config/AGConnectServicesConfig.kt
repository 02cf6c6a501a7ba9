// Stand-in for Huawei AGConnect core's AGConnectServicesConfig (not served by any registry here):
// reads the agconnect-services settings; this machine has none, so every key is empty.
package com.huawei.agconnect.config

import android.content.Context

class AGConnectServicesConfig private constructor() {

    fun getString(path: String): String = ""

    companion object {
        @JvmStatic
        fun fromContext(context: Context): AGConnectServicesConfig = AGConnectServicesConfig()
    }
}
