// Stand-in for Huawei HMS base's ApiException (not served by any registry here).
package com.huawei.hms.common

open class ApiException(val statusCode: Int, message: String) : Exception(message)
