package app.flags

import android.os.Build

/**
 * Build-time switches and the app's identity for server-side logs.
 */
object AppFlags {

    /** A tracking-server Local installation's licence expiry is checked at start (servers without one answer no end). */
    private const val LOCAL_SERVER_BUILD = true

    private const val APPLICATION_ID = "ch.twotrack.twotrackgpstracking"

    fun isFeatureEnabled(): Boolean = LOCAL_SERVER_BUILD

    fun getApplicationId(): String = APPLICATION_ID

    /** The device as the feedback log names it. */
    fun getDeviceToken(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
}
